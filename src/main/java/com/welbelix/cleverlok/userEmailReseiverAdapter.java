/*
 * List adapter that shows one row per email receiver, inflating the row layout when no recycled
 * view is given and writing the receiver's email into its text view. On API 23 (M) and later the
 * check mark is drawn as the icon's foreground: rows are bound unchecked, and setCheckItem adds
 * the mark. On older versions the mark is set as the icon's image for every row.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.emailReceiver;
import com.welbelix.klitron.database.LatchListItem;

import java.util.List;

public  class userEmailReseiverAdapter extends ArrayAdapter<emailReceiver> {
    private LayoutInflater inflater=null;
     fragmentemailreceivers myFragment;
     LatchListItem LatchItem;
     KlitronGroups klitronGroups;
     /**
      * Overwritten on each getView call, so setCheckItem, setCheck and setUnCheck act on the row
      * bound most recently.
      */
     ImageView imageVieweIcon;

    public userEmailReseiverAdapter(Context context, int resource,  fragmentemailreceivers uF,List<emailReceiver> objects, LatchListItem item, KlitronGroups klitronGroups) {
        super(context, resource,  objects);
        this.myFragment=uF;
        this.LatchItem=item;
        this.klitronGroups=klitronGroups;

    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v = convertView;

        if (v == null) {

            LayoutInflater vi = LayoutInflater.from(getContext());
            // Inflated with a null parent, so the root layout params of the row layout are not
            // applied.
            v = vi.inflate(R.layout.useremailreceiveradapter, null);

        }

       imageVieweIcon = (ImageView) v.findViewById(R.id.imageVieweIcon);
        Drawable myIcon;
        // Clearing the foreground keeps a recycled row from showing an earlier row's check.
        if (android.os.Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
              setUnCheck();

        }else{
           myIcon = this.getContext().getDrawable(R.drawable.checksmalldcl);
            imageVieweIcon.setImageDrawable(myIcon);
        }
        emailReceiver Udc = getItem(position);
        TextView textViewGroup =  v.findViewById(R.id.textViewemailreceiver);
        textViewGroup.setText(Udc.email);
        return v;
    }
    public void setCheckItem(){
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setCheck();
        } else {
            Drawable myIcon = this.getContext().getDrawable(R.drawable.checksmalldcl);
            imageVieweIcon.setImageDrawable(myIcon);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the item id.
        return position;
    }
    /**
     * The inner version check matches the caller's, since setForeground on an ImageView needs API
     * 23.
     */
    private void setCheck(){
        Drawable myIcon = this.getContext().getDrawable(R.drawable.checksmalldcl);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageVieweIcon.setForeground(myIcon);
        }
    }
    private void setUnCheck(){
        Drawable myIcon = this.getContext().getDrawable(R.drawable.checksmalldcl);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            imageVieweIcon.setForeground(null);
        }
    }

}
