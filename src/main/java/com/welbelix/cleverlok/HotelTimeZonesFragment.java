/*
 * Shows one vendor's hotel time zones and lets the user add or edit them. The vendor id comes from
 * the fragment arguments. showData loads the zones for that id from AzureLib and attaches a new
 * HotelTimeZoneAdapter, and a tap on a row reopens the edit chain for that row. Adding and editing
 * run the same chain: a time picker sets the start time, then a duration dialog sets the length
 * and saves the record. A successful save calls showData again, so the list matches the stored
 * data.
 */
package com.welbelix.cleverlok;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.HotelTimeZone;

import java.util.List;

public class HotelTimeZonesFragment extends Fragment {

    /**
     * Key under which newInstance stores the vendor id and from which onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "vendor";

    /**
     * Stays empty when the fragment is created without arguments, and is then used as the vendor
     * id for loads and new records.
     */
    private String vendorid ="";

    List<HotelTimeZone> hotelTimeZones;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    public HotelTimeZonesFragment() {   }

    /**
     * Puts the vendor id in the arguments bundle, which onCreate reads.
     */
    public static HotelTimeZonesFragment newInstance(String param1) {
        HotelTimeZonesFragment fragment = new HotelTimeZonesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            vendorid = getArguments().getString(ARG_PARAM1);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_hotel_time_zones, container, false);

        FloatingActionButton addbutton =(FloatingActionButton)view.findViewById(R.id.timezoneadd);

        addbutton.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The new record is built for this vendor and is saved only at the end of the time
                // and duration steps.
                final HotelTimeZone hotelTimeZone = new HotelTimeZone(vendorid);
                showTimeDialog(hotelTimeZone);


            }
        }));


        // showData only starts the request; rows appear when its callback attaches an adapter to
        // recyclerView.
        showData();

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        return view;
    }

    /**
     * The chosen start time is written into the passed object, which may be a row already in the
     * list, before the duration step starts.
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

    private void showData(){

        // The dialog is dismissed in both callbacks, so a failed load leaves any earlier list and
        // adapter in place.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();

        AzureLib.getInstance().getHotelTimeZones(vendorid, new AzureLib.CallBackgetHotelTimeZones() {
            @Override
            public void OnGetVendorklitron(List<HotelTimeZone> list) {
                dialog.dismiss();

                // Each successful load replaces the list and builds a new adapter instead of
                // updating the old one.
                hotelTimeZones = list;
                HotelTimeZoneAdapter adapter =
                        new HotelTimeZoneAdapter(
                                getContext(),
                                hotelTimeZones,
                                new HotelTimeZoneAdapter.RecyclerViewItemListener() {
                                    @Override
                                    public void onItemClicked(HotelTimeZone item) {
                                        // A tapped row is edited in place; the same object then
                                        // goes through the duration step and the save.
                                        if (item != null){
                                            showTimeDialog(item);
                                        }

                                    }
                                });

                recyclerView.setAdapter(adapter);
                recyclerView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {}});
            }

            @Override
            public void OnError(String error, Exception exception) {dialog.dismiss(); }});
    }


    private void showDurationDialod(final HotelTimeZone hotelTimeZone){

        DurationDialogFragment durationDialogFragment = new DurationDialogFragment();

        durationDialogFragment.setCallBackDurationDialogFragment(new DurationDialogFragment.OnCallBackDurationDialogFragment() {
            @Override
            public void onGetValues(int Hour, int min) {

                hotelTimeZone.setdurationhour(Hour);
                hotelTimeZone.setdurationmin(min);

                MainSmartLockActivity.getInstance().StartProgress("");
                AzureLib.getInstance().setHotelTimezone(hotelTimeZone, new AzureLib.CallbackSetHotelTimeZone() {
                    @Override
                    public void onSuccess() {
                        MainSmartLockActivity.getInstance().StopProgress();
                        // Reloading after a save replaces the adapter, so the list shows what
                        // getHotelTimeZones returns.
                        showData();
                    }

                    // On error only the progress stops; the object keeps the edited times in
                    // memory until the next reload.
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

    /**
     * Leaves this screen for the hotel admin view of the same vendor.
     */
    public  void goBack(){

        MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
    }
}
