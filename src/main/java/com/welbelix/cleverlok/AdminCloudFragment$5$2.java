package com.welbelix.cleverlok;

import com.welbelix.klitron.classes.klitronInstalledext;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

/**
 * Dismisses the dialog, then opens settings for item through the fragment's showUserSettings.
 */
class AdminCloudFragment$5$2 implements PrettyDialogCallback {
	final AdminCloudFragment$5 outer;
	final PrettyDialog dialog;
	final klitronInstalledext item;
	
	AdminCloudFragment$5$2(final AdminCloudFragment$5 outer, final PrettyDialog dialog, final klitronInstalledext item) {
		this.outer = outer;
		this.dialog = dialog;
		this.item = item;
	}
	
	public void onClick() {
		this.dialog.dismiss();
		this.outer.this$0.showUserSettings(this.item);
	}
}
