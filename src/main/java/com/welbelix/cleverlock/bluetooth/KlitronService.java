package com.welbelix.cleverlock.bluetooth;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

/**
 * The app's Bluetooth service: it keeps the process alive while locks are searched and paired,
 * and tells a request's handler when its GATT operation could not start.
 */
public class KlitronService extends Service {

    /** Posts the status of the request to its handler: what = request id, arg1 = status. */
    public static void sendMessage(Handler handler, int requestId, int status) {
        if (handler != null) {
            handler.obtainMessage(requestId, status, 0).sendToTarget();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
