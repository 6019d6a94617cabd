/*
 * Holds what is known about one scanned lock: name, address, signal strength, database row id and
 * cloud id. getUName opens a LatchesDataSource on MainSmartLockActivity's instance, looks the
 * latch up by name and closes it again. It returns the stored uName, or name itself when no latch
 * matches.
 */
package com.welbelix.cleverlock.bluetooth;

import android.bluetooth.BluetoothDevice;

import com.welbelix.cleverlok.MainSmartLockActivity;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

public class ScanInfo {
    public String name;
    public String address;
    public String Tag;
    public int rssi;
    public BluetoothDevice device;
    public String Key;
    public Boolean Old = false;
    public long dbID = -1;
    public int instcode = -1;
    public String CloudID;

    /**
     * Tag, device and Key stay null and instcode stays -1 after this constructor.
     */
    public ScanInfo(String valuesname, String valuesaddress, int valuedrssi, Boolean valueOld, long valuedbID,String valueCloudID )
    {
        name = valuesname;
        address = valuesaddress;
        rssi = valuedrssi;
        Old = valueOld;
        dbID = valuedbID;
        CloudID = valueCloudID;
    }
    public String getUName() {
        LatchesDataSource datasource= new LatchesDataSource(MainSmartLockActivity.getInstance());
        datasource.open();
        LatchListItem latchListItem = datasource.getLatch(name);
        datasource.close();
        if (latchListItem != null) {
            return latchListItem.uName;
        }
        return name;
    }
}
