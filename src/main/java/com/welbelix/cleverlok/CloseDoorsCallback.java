/*
 * Callback that, when a close message is dismissed, switches the main activity to the doors
 * fragment; the stored dialog is not read.
 */
package com.welbelix.cleverlok;

class CloseDoorsCallback implements MainSmartLockActivity.CallBackCloseMessage {
    final settingsKlitrownSimpleDialog dialog;

    CloseDoorsCallback(settingsKlitrownSimpleDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void OnClose() {
        MainSmartLockActivity.getInstance().showDoorsFragment();
    }
}
