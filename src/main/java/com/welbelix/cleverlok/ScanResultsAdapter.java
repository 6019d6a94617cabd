/*
 * Lists Bluetooth scan results as rows that show each device's name, whether it is already
 * registered, and its signal strength in dBm.
 */
package com.welbelix.cleverlok;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welbelix.cleverlock.bluetooth.ScanInfo;

import java.util.ArrayList;

/**
 * Holds the caller's list by reference, so changes to it appear after notifyDataSetChanged.
 */
class ScanResultsAdapter extends BaseAdapter {
    private Activity activity;
    private ArrayList<ScanInfo> data;
    private LayoutInflater inflater = null;

    public ScanResultsAdapter(Activity a, ArrayList<ScanInfo> d) {
        activity = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    public int getCount() {
        return data.size();
    }

    public Object getItem(int position) {
        return data.get(position);
    }

    public long getItemId(int position) {
        // Positions serve as ids, so an id does not stay with its item when the list changes.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        // Recycled rows are reused, and every field is rewritten below, so no text or color from
        // an earlier row remains.
        if (convertView == null)
            vi = inflater.inflate(R.layout.list_row, null);

        TextView name = (TextView) vi.findViewById(R.id.name);
        TextView address = (TextView) vi.findViewById(R.id.address);
        TextView rssi = (TextView) vi.findViewById(R.id.rssi);

        ScanInfo result = data.get(position);
        name.setText(result.name);
        // Registered devices are labelled in red and unregistered ones in green.
        if (result.Old) {
            address.setText(R.string.registered);
            address.setTextColor(Color.rgb(255, 0, 0));
        } else {

            address.setText(R.string.unregistered);
            address.setTextColor(Color.rgb(0, 255, 0));
        }
        // Example: an rssi of -67 is shown as -67dBm.
        rssi.setText(String.valueOf(result.rssi) + "dBm");
        return vi;
    }
}
