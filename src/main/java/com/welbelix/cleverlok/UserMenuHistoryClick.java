/*
 * Runs the history entry of a row's long-click menu: it closes the menu dialog and opens the
 * history screen for the fragment's lock and the row's user.
 */
package com.welbelix.cleverlok;

import com.welbelix.klitron.classes.klitronInstalledext;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

class UserMenuHistoryClick implements PrettyDialogCallback {
	final UserLongClickMenu menu;
	final PrettyDialog dialog;
	final klitronInstalledext item;
	
	UserMenuHistoryClick(final UserLongClickMenu menu, final PrettyDialog dialog, final klitronInstalledext item) {
		this.menu = menu;
		this.dialog = dialog;
		this.item = item;
	}
	
	public void onClick() {
		this.dialog.dismiss();
		// Requires the fragment's LatchItem and its ID to be non-null.
		MainSmartLockActivity.getInstance().showHistroryFragment(this.menu.fragment.LatchItem.ID.longValue(), this.item.userid);
	}
}
