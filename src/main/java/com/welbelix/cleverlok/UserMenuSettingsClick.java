/*
 * Handles the Settings button of a user's long-press menu by handing that row's user to the owning
 * AdminCloudFragment.
 */
package com.welbelix.cleverlok;

import com.welbelix.klitron.classes.klitronInstalledext;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

/**
 * Dismisses the dialog, then opens settings for item through the fragment's showUserSettings.
 */
class UserMenuSettingsClick implements PrettyDialogCallback {
	final UserLongClickMenu menu;
	final PrettyDialog dialog;
	final klitronInstalledext item;
	
	UserMenuSettingsClick(final UserLongClickMenu menu, final PrettyDialog dialog, final klitronInstalledext item) {
		this.menu = menu;
		this.dialog = dialog;
		this.item = item;
	}
	
	public void onClick() {
		// The dialog is dismissed first, so the menu is already gone when showUserSettings runs or
		// if that call throws.
		this.dialog.dismiss();
		this.menu.fragment.showUserSettings(this.item);
	}
}
