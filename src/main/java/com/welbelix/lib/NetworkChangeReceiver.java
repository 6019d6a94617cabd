package com.welbelix.lib;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.welbelix.Azure.AzureLib;
import com.welbelix.cleverlok.Application;

/**
 * Hears the local broadcast that networkJobService sends when the network job starts (state 1)
 * or stops (state 0). With the network back, what waited on the phone goes to the cloud: the
 * to-dos and the history that the locks gave.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    public static final String onNetworkStateChange = "com.welbelix.lib.onNetworkStateChange";

    private final Activity activity;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getIntExtra("state", 0) != 1 || !Application.hasActivate()) {
            return;
        }
        Application.getInstance().syncPending(new AzureLib.CallBackExecCompleted() {
            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnError(Exception exception) {
            }

            @Override
            public void onNotnetwork() {
            }
        });
        AzureLib.getInstance().syncHistorynew(activity);
    }
}
