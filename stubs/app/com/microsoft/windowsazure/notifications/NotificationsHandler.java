/*
 * Stand-in for the Azure notification hubs library (a push service that can't be had here): the
 * app's handler of push messages.
 */
package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

public abstract class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
