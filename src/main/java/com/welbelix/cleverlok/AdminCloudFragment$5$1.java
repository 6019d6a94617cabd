package com.welbelix.cleverlok;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

/**
 * Dialog callback that only dismisses the dialog.
 */
class AdminCloudFragment$5$1 implements PrettyDialogCallback {
	final AdminCloudFragment$5 outer;
	final PrettyDialog dialog;
	
	AdminCloudFragment$5$1(final AdminCloudFragment$5 outer, final PrettyDialog dialog) {
		this.outer = outer;
		this.dialog = dialog;
	}
	
	public void onClick() {
		this.dialog.dismiss();
	}
}
