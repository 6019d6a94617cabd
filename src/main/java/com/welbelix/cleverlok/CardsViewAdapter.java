/*
 * Lists nfccart cards by name, each with a delete icon that is hidden when the adapter was built
 * with edit false.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.klitron.classes.nfccart;

import java.util.List;

public class CardsViewAdapter extends ArrayAdapter<nfccart> {

    protected boolean delete = false;
    private List<nfccart> mValues;
    /**
     * edit is unboxed into delete, so a null Boolean throws NullPointerException here.
     */
    public CardsViewAdapter(Context context, int resource, List<nfccart> objects,Boolean edit) {
        super(context, resource, objects);
        delete = edit;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
        {
            convertView = LayoutInflater.from(this.getContext()).
                    inflate(R.layout.cardadapter, null);
        }
        // item.name is read directly, so a null item throws.
        final nfccart item = getItem(position);
        TextView textViewfobname = (TextView) convertView.findViewById(R.id.fobnametextview);
        textViewfobname.setText(item.name);
        ImageView imageViewdelete = (ImageView) convertView.findViewById(R.id.deleteimageView);
        // Only hides the icon; delete is set only in the constructor here, so every row of this
        // adapter makes the same choice and recycled rows need no reset.
        if (!delete)
        {
            imageViewdelete.setVisibility(View.INVISIBLE);
        }
        ImageView imageViewbattery = (ImageView) convertView.findViewById(R.id.imageViewBattery);
        TextView textViewbattery = (TextView)convertView.findViewById(R.id.textViewbattery);

        return convertView;
    }

}
