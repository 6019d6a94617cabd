/*
 * Binds a list of users to rows of the layout given to the constructor, reusing a recycled row
 * when the list view passes one. Each row shows the user's display name and email, and a check box
 * set from remoteauthor.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welbelix.klitron.classes.klitronInstalledext;

import java.util.List;

/**
 * The users of a lock for remote opening: each row shows the user and whether the user may open
 * the lock remotely.
 */
public class RemoteCloudAdapter extends ArrayAdapter<klitronInstalledext> {

    private final int resource;

    public RemoteCloudAdapter(Context context, int resource, List<klitronInstalledext> users) {
        super(context, resource, users);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflating with attachToRoot false leaves adding the row to the list view; a recycled row
        // keeps old values until both views below are set.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        // The item comes from the list passed to the constructor; remoteauthor is compared with
        // Boolean.TRUE below, so null shows as unchecked.
        klitronInstalledext user = getItem(position);
        ((TextView) row.findViewById(R.id.textViewUserEmail)).setText(user.getDisplayName() + " " + user.useremail);
        ((CheckBox) row.findViewById(R.id.checkBoxPublic)).setChecked(Boolean.TRUE.equals(user.remoteauthor));
        return row;
    }
}
