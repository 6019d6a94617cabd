/*
 * Button callback for a PrettyDialog that closes that dialog and then has the activity switch to
 * the doors screen.
 */
package com.welbelix.cleverlok;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

class DoorsDismissCallback implements PrettyDialogCallback {
    final MainSmartLockActivity activity;
    final PrettyDialog dialog;

    DoorsDismissCallback(MainSmartLockActivity activity, PrettyDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onClick() {
        // The dialog is closed before the activity changes screens.
        dialog.dismiss();
        activity.showDoorsFragment();
    }
}
