/*
 * Implements the close-message callback with an empty OnClose, so closing does nothing.
 */
package com.welbelix.cleverlok;

class CloseMessageCallback implements MainSmartLockActivity.CallBackCloseMessage {


    public CloseMessageCallback() {
    }

    @Override
    public void OnClose() {
    }

}
