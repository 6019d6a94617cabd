/*
 * Closes the user long-press menu's dialog when its header icon is tapped, with the same effect as
 * the Cancel button.
 */
package com.welbelix.cleverlok;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

/**
 * Dialog callback that only dismisses the dialog.
 */
class UserMenuIconClick implements PrettyDialogCallback {
	final UserLongClickMenu menu;
	final PrettyDialog dialog;
	
	UserMenuIconClick(final UserLongClickMenu menu, final PrettyDialog dialog) {
		this.menu = menu;
		this.dialog = dialog;
	}
	
	public void onClick() {
		this.dialog.dismiss();
	}
}
