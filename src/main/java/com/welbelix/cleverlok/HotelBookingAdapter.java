/*
 * Shows hotel bookings in a list, one row per booking. Each row's status icon and optional status
 * label follow the booking's status, and the latch name and the from and to dates are copied as
 * given. Because rows are reused, both status views get their default visibility back at the start
 * of each bind.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welbelix.klitron.classes.HotelBooking;

import java.util.List;

public class HotelBookingAdapter extends ArrayAdapter<HotelBooking> {
    /**
     * getView reads rows by position from this reference to the list given to the constructor, not
     * through getItem.
     */
    private List<HotelBooking> mValues;

    public HotelBookingAdapter(Context context,  int resource, List<HotelBooking> items) {
        super(context, resource,  items);
        mValues = items;
    }

    protected boolean delete=false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(null == convertView){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.hotelbookingadapter, null);
        }
        final HotelBooking booking = mValues.get(position);
        final TextView textViewStatus = (TextView) convertView.findViewById(R.id.textViewStatus);
        ImageView imageViewStatus = (ImageView) convertView.findViewById(R.id.imageViewStatus);
        // The defaults are a hidden label and a visible image. Only the statuses that name
        // themselves turn the label on.
        textViewStatus.setVisibility(View.GONE);
        imageViewStatus.setVisibility(View.VISIBLE);
        switch(booking.getBookingStatus()) {
            // Canceled, active and reserved bookings show a text label. Pending and running
            // bookings show only their own icon.
            case bookingCanceled:
                imageViewStatus.setImageResource(R.drawable.uncheckdet);
                textViewStatus.setText(R.string.canceled);
                textViewStatus.setVisibility(View.VISIBLE);
                break;
            case bookingPending:
                imageViewStatus.setImageResource(R.drawable.bookingruning);
                textViewStatus.setVisibility(View.GONE);
                break;
            case bookingAcive:
                imageViewStatus.setImageResource(R.drawable.booking);
                textViewStatus.setText(R.string.active);
                textViewStatus.setVisibility(View.VISIBLE);
                break;
            case bookingReserved:
                imageViewStatus.setImageResource(R.drawable.booking);
                textViewStatus.setText(R.string.reserved);
                textViewStatus.setVisibility(View.VISIBLE);
                break;
            case bookingRunning:
                imageViewStatus.setImageResource(R.drawable.bookingruningnew);
                textViewStatus.setVisibility(View.GONE);
                break;
            case bookingExpired:
                // The status image is hidden here; it is set visible again for every row before
                // the switch.
                imageViewStatus.setVisibility(View.INVISIBLE);
                break;
            // Any other status keeps the label hidden, and the image keeps whatever drawable the
            // reused view last held.
            default:
                textViewStatus.setVisibility(View.GONE);
                break;
        }

        TextView textViewName= (TextView) convertView.findViewById(R.id.textViewName);
        TextView textViewfrom = (TextView) convertView.findViewById(R.id.textViewfrom);
        TextView textViewto = (TextView) convertView.findViewById(R.id.textViewto);
        // The dates are shown exactly as the booking holds them, with no formatting here.
        textViewName.setText(booking.KlitronName);
        textViewfrom.setText(booking.fromDate);
        textViewto.setText(booking.toDate);

        return convertView;
    }

}
