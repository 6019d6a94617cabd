/*
 * Binds each Fob in the list to a row of the fobadapter layout, showing its uname, user name, a
 * battery icon with charge text, and a delete icon. The delete flag is fixed at construction, so
 * every row of one adapter shows or hides the delete icon alike. Rows are recycled through
 * convertView, and each view the binding touches is set again on every bind.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.klitron.classes.Fob;

import java.util.List;

public class FobsViewAdapter extends ArrayAdapter<Fob> {
    private List<Fob> mValues;
    protected boolean delete=false;

    public FobsViewAdapter(Context context, int resource, List<Fob> objects,Boolean delete) {
        // objects is handed to ArrayAdapter, which getItem reads in getView.
        super(context, resource, objects);
       this.delete=delete;

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater vi;
            vi = LayoutInflater.from(getContext());
            v = vi.inflate(R.layout.fobadapter, null);
        }

        Fob p = getItem(position);

        TextView tt1 = v.findViewById(R.id.fobnametextview);
        tt1.setText(p.uname);
        ImageView imageViewbattery = v.findViewById(R.id.imageViewBattery);
        TextView batteryTextView = v.findViewById(R.id.textViewbattery);

        // Readings under 0.1 V are treated as no reading, and both battery views are removed from
        // the layout.
        if (p.battery<0.1){
            imageViewbattery.setVisibility(View.INVISIBLE);
            imageViewbattery.setVisibility(View.GONE);
            batteryTextView.setVisibility(View.GONE);

        }
        else{
            String proc;
            batteryTextView.setText(String.format("%.2f",p.battery)+"V");
            imageViewbattery.setVisibility(View.VISIBLE);
            batteryTextView.setVisibility(View.VISIBLE);
            // battery5x stays only for readings of 2.9 V and up, and lower readings are bucketed
            // by the chain below. For example, 2.5 V fails the 2.45 test but passes the 2.60 test,
            // which gives battery1x and 40%.
            imageViewbattery.setBackgroundResource(R.drawable.battery5x);

            // map the battery voltage to a charge level icon and percentage
            if (p.battery<2.45){
                imageViewbattery.setBackgroundResource(R.drawable.battery0x);
                proc="25%";
            }
            else
            if (p.battery<2.60){
                imageViewbattery.setBackgroundResource(R.drawable.battery1x);
                proc="40%";
            }
            else
            if (p.battery<2.75){
                imageViewbattery.setBackgroundResource(R.drawable.battery2x);
                proc="60%";
            }
            else
            if (p.battery<2.9){
                imageViewbattery.setBackgroundResource(R.drawable.battery3x);
                proc="80%";
            }
            else {
                proc="100%";
            }
            // The percentage replaces the voltage text set above, so the row ends up showing only
            // the percentage.
            batteryTextView.setText(proc);
        }
        TextView tt3 = v.findViewById(R.id.unametextview);
        tt3.setText(p.getUserName());
        final ImageView imageview =v.findViewById(R.id.deleteimageView);
        // Both branches set the icon explicitly, because a recycled row may carry the other state.
        // INVISIBLE keeps the icon's space, so the row layout is the same in both modes.
        if (delete){
            imageview.setVisibility(View.VISIBLE);
        }
        else
        {
            imageview.setVisibility(View.INVISIBLE);
        }

        return v;

    }
}
