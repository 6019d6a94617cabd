package com.welbelix.lib;

/**
 * The local broadcast that networkJobService sends when the network job starts (state 1) or
 * stops (state 0).
 */
public class NetworkChangeReceiver {

    public static final String onNetworkStateChange = "com.welbelix.lib.onNetworkStateChange";
}
