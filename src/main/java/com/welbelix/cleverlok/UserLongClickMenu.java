package com.welbelix.cleverlok;

import android.view.View;
import android.widget.AdapterView;

import com.welbelix.klitron.classes.klitronInstalledext;

import libs.mjn.prettydialog.PrettyDialog;

/**
 * A long press on a user of the lock's users list: a menu of that user's settings and history.
 * The history needs the lock kept on the phone (the fragment's LatchItem).
 */
class UserLongClickMenu implements AdapterView.OnItemLongClickListener {
	final AdminCloudFragment fragment;

	UserLongClickMenu(final AdminCloudFragment fragment) {
		this.fragment = fragment;
	}

	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (fragment.items == null || i >= fragment.items.size() || fragment.LatchItem == null) {
			return false;
		}
		final klitronInstalledext item = fragment.items.get(i);
		final PrettyDialog dialog = new PrettyDialog(fragment.getActivity());
		dialog.setTitle(item.useremail).setMessage("")
				.setIcon(R.drawable.user_admin, R.color.white, new UserMenuIconClick(this, dialog))
				.addButton(fragment.getString(R.string.settings), R.color.pdlg_color_white, R.color.pdlg_color_blue, new UserMenuSettingsClick(this, dialog, item))
				.addButton(fragment.getString(R.string.history), R.color.pdlg_color_white, R.color.pdlg_color_green, new UserMenuHistoryClick(this, dialog, item))
				.addButton(fragment.getString(R.string.cancel), R.color.pdlg_color_white, R.color.pdlg_color_red, new UserMenuCancelClick(this, dialog));
		dialog.show();
		return true;
	}
}
