/*
 * Adapts a list of groupKlitron items for a filterable list, showing each item's display name and
 * an icon chosen from its group name and vtype. Latchs is the list actually shown. getCount and
 * getItem read it instead of the superclass data, so the filter's publishResults can swap what the
 * list displays. The filter is built lazily and copies Latchs once, so every later search runs
 * against that first copy.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.welbelix.klitron.classes.groupKlitron;

import java.util.ArrayList;
import java.util.List;

public class GroupsKlitronSUAdapter extends ArrayAdapter<groupKlitron> implements Filterable {
    /**
     * Starts as the list passed to the constructor and is replaced by each filter result.
     */
    private List<groupKlitron> Latchs;
    private ListAdapter mAdapter;

    private ValueFilterG valueFilter;
    public GroupsKlitronSUAdapter(Context context, int resource, List<groupKlitron> objects) {
        super(context, resource, objects);
        this.Latchs=objects;
    }

    @Override
    public int getCount() {
        return Latchs.size();
    }

    @Override
    public groupKlitron getItem(int i) {
        return Latchs.get(i);
    }

    @Override
    public Filter getFilter() {
        if (valueFilter == null) {

            // Created on the first request, when it copies the current Latchs. Items must
            // therefore be loaded before the first search.
            valueFilter = new ValueFilterG(this);
        }

        return valueFilter;
    }

    private class ValueFilterG extends Filter {
        private GroupsKlitronSUAdapter stateadapter;
        private List<groupKlitron> mStringFilterList;

        public ValueFilterG(GroupsKlitronSUAdapter adapter) {
            this.stateadapter = adapter;
            mStringFilterList = new ArrayList<groupKlitron>();

            synchronized (this) {
                mStringFilterList.addAll(adapter.Latchs);
            }
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();

            // Matching is a case-insensitive substring test on Key(). For example, "ab" keeps a
            // key "XABY", because "XABY" contains "AB".
            if (constraint != null && constraint.length() > 0) {
                ArrayList<groupKlitron> filterList = new ArrayList<groupKlitron>();

                for (int i = 0; i < mStringFilterList.size(); i++) {
                    if (mStringFilterList.get(i).Key().toUpperCase()
                            .contains(constraint.toString().toUpperCase())) {
                        groupKlitron contacts = mStringFilterList.get(i);
                        filterList.add(contacts);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;

            } else {

                // Null or empty text restores the full copy taken when the filter was built.
                results.count = mStringFilterList.size();
                results.values = mStringFilterList;
            }
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {


            // results.values is an ArrayList in both branches, the filtered list and the copy, so
            // the cast holds.
            stateadapter.Latchs = (ArrayList<groupKlitron>) results.values;


            // Calls the enclosing adapter's notifyDataSetChanged, so the list re-reads getCount
            // and getItem from the new Latchs.
            notifyDataSetChanged();


        }

    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v=convertView;
        if (v==null)
            v= LayoutInflater.from(getContext()).inflate(R.layout.group_klitron_su_adapter,null);
        final groupKlitron g=getItem(position);

        TextView tv=v.findViewById(R.id.textviewgroupname);
        tv.setText(g.getdisplayname());
        ImageView imageView=v.findViewById(R.id.imageViewicon);
        // Clears any icon left on a recycled row before a new one is picked.
        imageView.setBackgroundResource(0);

        // Case-insensitive: GroupName is lowered before the contains test.
        if (g.GroupName.toLowerCase().contains("digea")){
            imageView.setBackgroundResource(R.drawable.digea);
        }

        // Checked after the group-name test, so vtype 1 overrides the digea icon.
        if (g.vtype==1)
        {
            imageView.setBackgroundResource(R.drawable.hotelsimple);
        }
        return v;
    }

}
