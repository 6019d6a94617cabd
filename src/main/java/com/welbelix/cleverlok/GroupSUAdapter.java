package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welbelix.klitron.classes.KlitronGroups;

import java.util.List;

/**
 * The super user's groups: each row shows the group's name and its vendor.
 */
public class GroupSUAdapter extends ArrayAdapter<KlitronGroups> {

    private final int resource;

    public GroupSUAdapter(Context context, int resource, List<KlitronGroups> groups) {
        super(context, resource, groups);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(resource, parent, false);
        KlitronGroups group = getItem(position);
        ((TextView) row.findViewById(R.id.txtViewTitle)).setText(group.GroupName);
        ((TextView) row.findViewById(R.id.txtViewDescription)).setText(group.VendorName);
        return row;
    }
}
