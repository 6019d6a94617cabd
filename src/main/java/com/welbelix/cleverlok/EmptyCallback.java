/*
 * Dialog callback whose click does nothing, for PrettyDialog icons or buttons that need a callback
 * but no action.
 */
package com.welbelix.cleverlok;

import libs.mjn.prettydialog.PrettyDialogCallback;

class EmptyCallback implements PrettyDialogCallback {
    final MainSmartLockActivity activity;

    EmptyCallback(MainSmartLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick() {
    }
}
