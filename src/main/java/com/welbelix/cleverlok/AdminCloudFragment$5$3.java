package com.welbelix.cleverlok;

import com.welbelix.klitron.classes.klitronInstalledext;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

/**
 * Dismisses the dialog and opens history for the latch row and item's userid. The fragment's
 * LatchItem must be non-null.
 */
class AdminCloudFragment$5$3 implements PrettyDialogCallback {
	final AdminCloudFragment$5 outer;
	final PrettyDialog dialog;
	final klitronInstalledext item;
	
	AdminCloudFragment$5$3(final AdminCloudFragment$5 outer, final PrettyDialog dialog, final klitronInstalledext item) {
		this.outer = outer;
		this.dialog = dialog;
		this.item = item;
	}
	
	public void onClick() {
		this.dialog.dismiss();
		final String name = this.outer.this$0.kname;
		final String userId = this.item.userid;
		MainSmartLockActivity.getInstance().showHistroryFragment(this.outer.this$0.LatchItem.ID.longValue(), userId);
	}
}
