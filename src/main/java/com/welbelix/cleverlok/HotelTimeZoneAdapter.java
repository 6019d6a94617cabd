/*
 * Lists hotel time zones as cards showing an identifier, the start hour and minute, and the
 * duration hours and minutes. Card clicks go to a listener supplied by the caller. A click also
 * flips a check mark that exists only on the view. The adapter also holds a two-step edit chain: a
 * time picker writes the start time into a HotelTimeZone and opens a duration dialog, whose result
 * goes into the same object, which is then sent to AzureLib for saving while a progress indicator
 * shows.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.HotelTimeZone;

import java.util.List;

class HotelTimeZoneAdapter extends RecyclerView.Adapter<HotelTimeZoneAdapter.TimeZoneViewHolder>{

    private android.content.Context Context;
    private List<HotelTimeZone> hotelTimeZones;
    private HotelKlitronListFragment.TypeOfHotelList typeOfHotelList;

    private RecyclerViewItemListener listener;

    /**
     * The caller's list is stored by reference. The listener is not checked here; the click
     * handler tolerates a null one.
     */
    public HotelTimeZoneAdapter(android.content.Context context, List<HotelTimeZone> latchListItems, RecyclerViewItemListener listener) {
        this.hotelTimeZones = latchListItems;
        Context = context;
        this.listener =listener;

    }

    @Override
    public HotelTimeZoneAdapter.TimeZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.timezoneadapterlayout, parent, false);
        return new HotelTimeZoneAdapter.TimeZoneViewHolder(v);
    }

    public interface RecyclerViewItemListener
    {
        public void onItemClicked(HotelTimeZone item);
    }

    @Override
    public void onBindViewHolder(HotelTimeZoneAdapter.TimeZoneViewHolder holder, int position) {

        holder.setItem(hotelTimeZones.get(position));

    }

    @Override
    public int getItemCount() {
        return hotelTimeZones.size();
    }

    /**
     * Seeds the picker with the object's current start time. Once a time is set, it is written
     * into that same object before the duration dialog opens; nothing is saved until the duration
     * step.
     */
    private void showTimeDialog(final HotelTimeZone hotelTimeZone) {

        TimePickerFragment timePickerFragment = new TimePickerFragment();
        timePickerFragment.setTime(hotelTimeZone.fromhour,hotelTimeZone.frommin);

        timePickerFragment.setOnTimeSetListener(new TimePickerFragment.OnTimePickerFragmentListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                hotelTimeZone.fromhour = hourOfDay;
                hotelTimeZone.frommin =minute;
                showDurationDialod(hotelTimeZone);
            }

            @Override
            public int onTimeGetHours(int id) {
                return hotelTimeZone.fromhour;
            }

            @Override
            public int onTimeGetMinutes(int id) {
                return hotelTimeZone.frommin;
            }
        });
        timePickerFragment.show(MainSmartLockActivity.getInstance().getSupportFragmentManager(), "timePicker");

    }

    private void showDurationDialod(final HotelTimeZone hotelTimeZone){

        DurationDialogFragment durationDialogFragment = new DurationDialogFragment();

        // The two getters give the dialog the object's stored duration, and onGetValues writes the
        // chosen values back before saving.
        durationDialogFragment.setCallBackDurationDialogFragment(new DurationDialogFragment.OnCallBackDurationDialogFragment() {
            @Override
            public void onGetValues(int Hour, int min) {

                hotelTimeZone.setdurationhour(Hour);
                hotelTimeZone.setdurationmin(min);

                // Progress is stopped in both callbacks. On success nothing is reloaded here, so
                // rows show the new values only when they are bound again.
                MainSmartLockActivity.getInstance().StartProgress("");
                AzureLib.getInstance().setHotelTimezone(hotelTimeZone, new AzureLib.CallbackSetHotelTimeZone() {
                    @Override
                    public void onSuccess() {
                        MainSmartLockActivity.getInstance().StopProgress();
                    }

                    @Override
                    public void onError() {
                        MainSmartLockActivity.getInstance().StopProgress();

                    }
                });

            }

            @Override
            public int onTimeGetHours(int id) {
                return hotelTimeZone.durationhour();
            }

            @Override
            public int onTimeGetMinutes(int id) {
                return hotelTimeZone.durationmin();
            }
        });

        durationDialogFragment.show(MainSmartLockActivity.getInstance().getSupportFragmentManager(),"");

    }

    public class TimeZoneViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView fromhourTextview;
        public TextView fromMinTextview;
        public TextView durationHourTextView;
        public TextView DurationMinTextView;


        private RelativeLayout mainlayout;

        private HotelTimeZone item;
        private HotelKlitronListFragment.TypeOfHotelList type;
        private ImageView thumbnail;
        private CardView card_view;
        private ImageView checkImage;

        private AnalogClock analogClock1;

        private ImageView testimage;

        public TimeZoneViewHolder(final View view) {
            super(view);
            checkImage = (ImageView)view.findViewById(R.id.checkImage);
            title = (TextView)view.findViewById(R.id.title);
            fromhourTextview = (TextView)view.findViewById(R.id.fromhourTextview);
            fromMinTextview = (TextView)view.findViewById(R.id.fromMinTextview);
            durationHourTextView = (TextView)view.findViewById(R.id.durationHourTextView);
            DurationMinTextView = (TextView)view.findViewById(R.id.DurationMinTextView);
            view.setSelected(true);
            card_view = (CardView)view.findViewById(R.id.card_view);

            checkImage.setVisibility(View.GONE);


            mainlayout =(RelativeLayout)view.findViewById(R.id.mainlayout);
            mainlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both checks matter: item is null until setItem runs, and the constructor
                    // does not reject a null listener.
                    if (item != null && listener != null){
                        listener.onItemClicked(item);
                    }

                    // The check mark state is not stored on the item, and setItem resets it to
                    // GONE, so it is lost when the holder is rebound.
                    if (checkImage.getVisibility() == View.VISIBLE){
                        checkImage.setVisibility(View.INVISIBLE);
                    }
                    else{
                        checkImage.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        public void setItem(HotelTimeZone item) {

            this.item = item;
            checkImage.setVisibility(View.GONE);

            // Title shows cloudid. The numbers are written without padding, so a start of 9:05
            // shows as 9 and 5.
            title.setText( item.cloudid);
            fromhourTextview.setText(String.valueOf(this.item.fromhour));
            fromMinTextview.setText(String.valueOf(this.item.frommin));

            durationHourTextView.setText((String.valueOf(this.item.durationhour())));
            DurationMinTextView.setText((String.valueOf(this.item.durationmin())));


        }

        /**
         * Returns the bound item, or null before the first setItem.
         */
        public HotelTimeZone getItem(){
            return  item;
        }
    }


}
