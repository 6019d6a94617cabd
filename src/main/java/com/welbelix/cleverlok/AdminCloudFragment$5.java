package com.welbelix.cleverlok;

import android.view.View;
import android.widget.AdapterView;

import com.welbelix.klitron.classes.klitronInstalledext;

import libs.mjn.prettydialog.PrettyDialog;

/**
 * A long press on a user of the lock's users list: a menu of that user's settings and history.
 * The history needs the lock kept on the phone (the fragment's LatchItem).
 */
class AdminCloudFragment$5 implements AdapterView.OnItemLongClickListener {
	final AdminCloudFragment this$0;

	AdminCloudFragment$5(final AdminCloudFragment this$0) {
		this.this$0 = this$0;
	}

	public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
		if (this$0.items == null || i >= this$0.items.size() || this$0.LatchItem == null) {
			return false;
		}
		final klitronInstalledext item = this$0.items.get(i);
		final PrettyDialog dialog = new PrettyDialog(this$0.getActivity());
		dialog.setTitle(item.useremail).setMessage("")
				.setIcon(R.drawable.user_admin, R.color.white, new AdminCloudFragment$5$1(this, dialog))
				.addButton(this$0.getString(R.string.settings), R.color.pdlg_color_white, R.color.pdlg_color_blue, new AdminCloudFragment$5$2(this, dialog, item))
				.addButton(this$0.getString(R.string.history), R.color.pdlg_color_white, R.color.pdlg_color_green, new AdminCloudFragment$5$3(this, dialog, item))
				.addButton(this$0.getString(R.string.cancel), R.color.pdlg_color_white, R.color.pdlg_color_red, new AdminCloudFragment$5$4(this, dialog));
		dialog.show();
		return true;
	}
}
