/*
 * Lists a vendor's hotel guests one page at a time from a remote service, and lets staff add,
 * edit, find and delete guests and create or change their bookings through chains of popup
 * windows. The vendor id arrives in the fragment arguments and feeds every AzureLib request, and
 * each reply arrives in a callback that dismisses its progress dialog before opening the next
 * view. A new booking passes through a date picker (opened after the hotel time zones are
 * fetched), an availability query, a grid of room statuses and a summary popup that sends
 * addGuestBooking. The fields page and lastGuestname drive paging, selectedhotelEventDay carries
 * the picked day between popups, and hotelBookkinBuffer holds a slot picked from the availability
 * search until it is attached to a guest.
 */
package com.welbelix.cleverlok;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.HotelBooking;
import com.welbelix.klitron.classes.HotelBookingStatus;
import com.welbelix.klitron.classes.HotelBookings;
import com.welbelix.klitron.classes.HotelGuest;
import com.welbelix.klitron.classes.HotelGuests;
import com.welbelix.klitron.classes.HotelTimeZone;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

/**
 * Every popup is built with the activity from MainSmartLockActivity.getInstance(), and most are
 * centred on that activity's container view, so the activity must exist before any of these
 * methods run.
 */
public class HotelGuestFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Filled from ARG_PARAM1 in onCreate and stays null when no arguments were set; every request
     * and the goBack navigation pass it unchanged.
     */
    private String vendorid;
    /**
     * Current page number, starting at 1; next and prev change it, while the clear and find
     * actions set it back to 1 before reloading.
     */
    private int page=1;
    /**
     * Shows the page label that loadData writes after each successful fetch; it is blank until the
     * first reply arrives.
     */
    private TextView textViewpageinfo;
    /**
     * Holds a slot chosen from the availability search (room id, name and from/to millis) while no
     * guest is attached yet; it is null when nothing is pending.
     */
    private HotelBooking hotelBookkinBuffer=null;
    /**
     * Strip that shows the pending hotelBookkinBuffer; it is visible exactly while a buffered slot
     * exists.
     */
    private LinearLayout viewBookinBuffer;
    /**
     * Replaced with a new adapter on every successful loadData, so it always reflects the last
     * fetched page.
     */
    HotelGuestAdapter mAdapter=null;
    /**
     * Markers passed to the calendar in the date picker; because the list is a field, the markers
     * added on each opening and day tap stay for the fragment's lifetime.
     */
    List<EventDay> hEventDays = new ArrayList<>();

    /**
     * Paging buttons whose visibility loadData sets from the current page and the reply's
     * last-page flag.
     */
    FloatingActionButton guestprev;
    FloatingActionButton guestnext;

    /**
     * Name filter of the last fetch that returned at least one guest; the paging buttons and the
     * find popup reuse it.
     */
    private String lastGuestname;

    /**
     * Assigned each time showEditBooking inflates its layout, so they point at the most recently
     * opened edit popup.
     */
    private RadioButton radioButtonActive;
    private RadioButton radioButtonCanceled;
    private RadioButton radioButtonReserved;


    /**
     * Day tapped in the date picker; it is reset to null each time the picker opens, and the
     * picker's confirm button only proceeds once it is set.
     */
    EventDay selectedhotelEventDay=null;


    /**
     * Also serves as the anchor view when the date picker popup is shown.
     */
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    public HotelGuestFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * Builds the fragment with the vendor id stored under ARG_PARAM1, where onCreate reads it
     * back; going through the arguments bundle keeps the id when the system recreates the
     * fragment.
     */
    public static HotelGuestFragment newInstance(String Vendorid) {
        HotelGuestFragment fragment = new HotelGuestFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1,Vendorid );
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads the vendor id before onCreateView runs, because the first loadData call at the end of
     * onCreateView needs it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            vendorid = getArguments().getString(ARG_PARAM1);
        }
    }

    /**
     * Wires the toolbar buttons, the paging buttons and the availability search, sets up the guest
     * grid and starts the first fetch.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_hotel_guest, container, false);


        // The buffer strip starts hidden because no slot has been chosen yet.
        viewBookinBuffer=rootView.findViewById(R.id.viewBookinBuffer);
        viewBookinBuffer.setVisibility(View.GONE);

        ImageButton ImageButtonCancelbuffer=rootView.findViewById(R.id.ImageButtonCancelbuffer);
        // Dropping the buffer here means the add button in the bookings popup falls back to the
        // date picker instead of using the stored slot.
        ImageButtonCancelbuffer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hotelBookkinBuffer=null;
                viewBookinBuffer.setVisibility(View.GONE);
            }
        });


        TextView tvTitle = (TextView) rootView.findViewById(R.id.textViewTitle);
        TextView tvDesc = (TextView) rootView.findViewById(R.id.textViewDesc);

        recyclerView = rootView.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);



        // Passing null makes addGuest open an empty form and save a new guest instead of editing
        // one.
        FloatingActionButton staffadd = rootView.findViewById(R.id.staffadd);
        staffadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addGuest(null);
            }
        });

        FloatingActionButton guestfind = rootView.findViewById(R.id.guestfind);
        guestfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findUser();
            }
        });

        // Clears the filter and goes back to page 1; lastGuestname becomes empty only if that
        // fetch returns at least one guest.
        FloatingActionButton guestclearfind = rootView.findViewById(R.id.guestclearfind);
        guestclearfind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page=1;
                loadData("");
            }
        });

        guestprev = rootView.findViewById(R.id.guestprev);
        guestnext = rootView.findViewById(R.id.guestnext);

        // Moves one page forward with the same filter; the button is hidden on the last page, so
        // it is not shown when no further page exists.
        guestnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                page++;
                loadData(lastGuestname);
            }
        });

        // Page 1 is the floor: at page 1 the click does nothing, and from page 3 it reloads page 2
        // with the last filter.
        guestprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page==1) {
                    return;
                }
                page--;
                loadData(lastGuestname);
            }
        });


        /////////////////////////////////////////////////////////////////////////////////////////////
        textViewpageinfo= rootView.findViewById(R.id.textViewpageinfo);
        textViewpageinfo.setText("");
        /////////////////////////////////////////////////////////////////////////////////////////////

        int cols=MainSmartLockActivity.getInstance().getResources().getInteger(R.integer.numberofhotelstaffcolumn);
        // Column count comes from the numberofhotelstaffcolumn integer resource, so it can differ
        // per screen configuration.
        layoutManager=new GridLayoutManager(getContext(),cols);
        recyclerView.setLayoutManager(layoutManager);



        // Availability search that is not tied to a guest: pick a day and a duration, query every
        // room's status for that range, and buffer the chosen slot for a later booking.
        FloatingActionButton findavalroomfab = rootView.findViewById(R.id.findavalroomfab);
        findavalroomfab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showHotelGuestSelectDates(vendorid, new CallBackshowHotelGuestSelectDates() {
                    @Override
                    public void OnSelect(EventDay eventDay, int duration,HotelTimeZone hotelTimeZone) {
                        // Shown before the status request and dismissed in both of its callbacks.
                        ProgressDialog dialog = new ProgressDialog(getActivity());
                        dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                        dialog.show();
                        // The range starts at the picked day's local midnight.
                        long fromdate = eventDay.getCalendar().getTimeInMillis();



                        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

                        // The end of the range comes from HotelBooking.addDate applied to the
                        // start millis and the typed duration; the hotel time zone passed in is
                        // not used on this path.
                        long  todate= HotelBooking.addDate(fromdate,duration);;

                        String fromdateStr = formatter.format(fromdate);
                        String todateStr = formatter.format(todate);

                        // An empty guest account string asks for the status of the vendor's rooms
                        // without naming a guest, unlike the per-guest query in showBookingpopup.
                        AzureLib.getInstance().getHotelBookingStatus(vendorid, fromdate, todate, "", new AzureLib.CallBackHotelBookingStatus() {
                            @Override
                            public void OnSuccess(List<HotelBookingStatus> result) {
                                dialog.dismiss();

                                // The activity switches to its room planner view before the status
                                // grid opens on top.
                                MainSmartLockActivity.getInstance().showHotelRoomPlanner();



                                showStatusPopUp(null,result,fromdate,todate,new CallBackshowStatusPopUp() {
                                    @Override
                                    public void OnSelect(HotelGuest hotelGuest,String Klitronid, String klitronname, long fromdate, long todate,EventDay eventDay) {

                                        // Only a real pick fills the buffer: a non-empty room id,
                                        // both times non-zero and no guest, which always holds
                                        // here because showStatusPopUp returns the null guest it
                                        // was given.
                                        if (Klitronid!=null && Klitronid.length()>0 && fromdate!=0 && todate!=0 && hotelGuest==null) {

                                            // The buffer keeps the raw millis, which the add
                                            // button in showBookingpopup later reads back through
                                            // fromdate() and todate().
                                            hotelBookkinBuffer = new HotelBooking();
                                            hotelBookkinBuffer.klitronid = Klitronid;
                                            hotelBookkinBuffer.fromdateLong = new Long(fromdate);
                                            hotelBookkinBuffer.todateLong = new Long(todate);
                                            hotelBookkinBuffer.klitronname=klitronname;

                                            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                                            Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                                            String fromdateStr = formatter.format(fromdate);
                                            String todateStr = formatter.format(todate);

                                            TextView textViewFromDate=rootView.findViewById(R.id.textViewFromDate);
                                            TextView textViewToDate=rootView.findViewById(R.id.textViewToDate);
                                            TextView textViewDoorName=rootView.findViewById(R.id.textViewDoorName);

                                            textViewFromDate.setText(fromdateStr);
                                            textViewToDate.setText(todateStr);
                                            textViewDoorName.setText(klitronname);


                                            // Showing the strip signals that a slot is waiting to
                                            // be assigned to a guest through the bookings popup.
                                            viewBookinBuffer.setVisibility(View.VISIBLE);
                                        }


                                    }

                                    @Override
                                    public void onCancel(String message) {

                                    }
                                });



                            }

                            // The progress dialog is closed before the error is shown so the two
                            // dialogs do not stack.
                            @Override
                            public void onGetError(String message) {

                                dialog.dismiss();
                                MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                                    @Override
                                    public void OnClose() {

                                    }
                                });

                            }
                        });
                    }

                    // Reached when the hotel time zones could not be fetched, before any picker
                    // was shown.
                    @Override
                    public void onError(String errormesage) {
                            MainSmartLockActivity.getInstance().showError(errormesage, new MainSmartLockActivity.CallBackCloseMessage() {
                                @Override
                                public void OnClose() {

                                }
                            });
                    }

                    @Override
                    public void onCancel(String Message) {

                    }
                });


            }
        });




        // Runs last so that textViewpageinfo, guestprev, guestnext and recyclerView are already
        // assigned when the reply callback uses them.
        loadData("");
       return rootView;
    }



    /**
     * Fetches the given page with the given name filter (empty means no filter), then rebuilds the
     * paging controls and the guest grid; each guest tap opens the tools popup with the list, edit
     * and delete actions.
     */
    private void loadData(String guestname) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();


        AzureLib.getInstance().gethotelguests(vendorid, guestname,page, new AzureLib.CallBackGethotelguests() {
            @Override
            public void OnSuccess(HotelGuests result) {
                dialog.dismiss();

                // An empty reply leaves the previous filter in place, so paging after a search
                // with no hits keeps the earlier filter.
                if (result.size() > 0) {
                    lastGuestname = guestname;
                }


                // The label pairs the current page with the number of guests returned; page 2 with
                // 10 guests gives " 2 of 10".
                textViewpageinfo.setText(" " + page + " of " + result.size());


                // Previous is hidden on the first page, which matches the early return in its
                // click handler.
                if (page==1) {
                    guestprev.hide();
                } else {
                    guestprev.show();
                }

                // The reply's own last-page flag decides whether next is offered.
                if (result.islastPage()) {
                    guestnext.hide();
                } else {
                    guestnext.show();
                }

                // The adapter receives the whole reply; the third argument is passed as false, as
                // in the status grid.
                mAdapter = new HotelGuestAdapter(getContext(),result ,false,new HotelGuestAdapter.RecyclerViewItemListener() {
                    @Override
                    public void onItemClicked(HotelGuest hotelGuest) {

                        // The tools popup reports the id of the tapped button, and the switch
                        // below maps it to showing bookings, editing or deleting.
                        showHotelguestTools(vendorid, new MainSmartLockActivity.CallbackshowHotelStaffTools() {
                            @Override
                            public void inselect(int id) {
                                       switch (id) {
                                           case R.id.imageButtonuserstafflist:
                                               showBooking(hotelGuest);
                                               break;

                                           case R.id.imageButtonstaffedit:
                                               addGuest(hotelGuest);
                                               break;

                                           // Deletion goes through a yes/no confirmation first;
                                           // only the yes answer calls deleteGuest.
                                           case R.id.imageButtonstaffdelete:
                                                MainSmartLockActivity.getInstance().ShowDialogMessageYesNO(getString(R.string.hotel),getString(R.string.doyoureallywanttoremove),new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
                                                    @Override
                                                    public void AnsYes() {
                                                        deleteGuest(hotelGuest);
                                                    }

                                                    @Override
                                                    public void AnsNo() {

                                                    }
                                                });

                                               break;
                                       }
                            }
                        });
                    }

                    @Override
                    public void onItemShowDetHotelGuest(HotelGuest hotelguest) {

                    }

                });

                // Setting a new adapter replaces the previous page's items in one step.
                recyclerView.setAdapter(mAdapter);
            }

            // On failure the grid and paging controls keep their previous state; only the error is
            // shown.
            @Override
            public void onGetError(String message) {
                dialog.dismiss();
                MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                    @Override
                    public void OnClose() {

                    }
                });
            }
        });

    }


    /**
     * Small action popup for one guest: each action button dismisses the popup first and then
     * hands its own view id to the listener, while the cancel button only dismisses.
     */
    private void showHotelguestTools(String Vendorid, MainSmartLockActivity.CallbackshowHotelStaffTools listener)
    {


        PopupWindow popup = new PopupWindow(MainSmartLockActivity.getInstance());


        LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View v = inflater.inflate(R.layout.hotelguestmenulayout, null);


        ImageButton imageButtonuserstafflist=v.findViewById(R.id.imageButtonuserstafflist);
        imageButtonuserstafflist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                listener.inselect(R.id.imageButtonuserstafflist);
            }
        });


        ImageButton imageButtonstaffedit=v.findViewById(R.id.imageButtonstaffedit);
        imageButtonstaffedit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                listener.inselect(R.id.imageButtonstaffedit);
            }
        });


        ImageButton imageButtonstaffdelete=v.findViewById(R.id.imageButtonstaffdelete);
        imageButtonstaffdelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                listener.inselect(R.id.imageButtonstaffdelete);
            }
        });


        ImageButton imageButtonCancel=v.findViewById(R.id.imageButtonCancel);
        imageButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });



        popup.setContentView(v);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Unlike the other popups, outside touches are enabled here, so with focus and a
        // background set a tap outside closes the menu.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());


        // Centred on the activity's container view, with no offset.
        popup.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);

    }


    /**
     * Loads all bookings of the guest (by guest id and account id within this vendor) and then
     * opens the bookings popup with the reply.
     */
    private void showBooking(HotelGuest hotelGuest) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();


        AzureLib.getInstance().getGuestBookings(hotelGuest.guestid,hotelGuest.guestaccountid, vendorid, new AzureLib.CallBackGuestBookings() {
            @Override
            public void OnSuccess(HotelBookings result) {
                dialog.dismiss();
                showBookingpopup(hotelGuest,result);


            }

            @Override
            public void onGetError(String message) {
                dialog.dismiss();
                MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                    @Override
                    public void OnClose() {

                    }
                });
            }
        });

    }


    /**
     * Shows the guest's name and email with the list of bookings; a row opens that booking in the
     * edit popup, and the add button creates a new booking either from the buffered slot or
     * through the date picker.
     */
    private void showBookingpopup(HotelGuest hotelGuest, HotelBookings hotelBookings) {

        int size=hotelBookings.list.size();



        PopupWindow popup = new PopupWindow(MainSmartLockActivity.getInstance());


        LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View v = inflater.inflate(R.layout.hotelguestbookingspopuplayout, null);

        TextView editTextfullname =  v.findViewById(R.id.editTextfullname);
        TextView editTextemail =  v.findViewById(R.id.editTextemail);

        editTextfullname.setText(hotelGuest.getFullName());
        editTextemail.setText(hotelGuest.guestemail);



        ListView bookingslist=v.findViewById(R.id.bookingslist);

        // The list rows come straight from hotelBookings.list, so list positions match the indexes
        // used in the click handler.
        HotelBookingAdapter adapter=  new HotelBookingAdapter(getContext(),R.layout.hotelbookingadapter,hotelBookings.list);
        bookingslist.setAdapter(adapter);
        // The popup is dismissed before the edit popup opens, so only one of them is shown at a
        // time.
        bookingslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                HotelBooking hotelBooking=hotelBookings.list.get(position);
                popup.dismiss();
                showEditBooking(hotelGuest,hotelBooking);
            }
        });




        // Yes and No both just close the popup; changes to bookings are sent from the popups that
        // follow.
        ImageButton imageButtonYes=v.findViewById(R.id.imageButtonYes);
        imageButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popup.dismiss();

            }
        });

        ImageButton imageButtonNo=v.findViewById(R.id.imageButtonNo);
        imageButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        // A buffered slot takes priority: when hotelBookkinBuffer is set it is offered for this
        // guest, otherwise a day and duration are requested first.
        ImageButton imageButtonAdd=v.findViewById(R.id.imageButtonAdd);
        imageButtonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The summary gets the buffered room and times, so no new availability query is
                // made for them.
                if (hotelBookkinBuffer!=null) {
                    showBookingSum(hotelGuest, hotelBookkinBuffer.klitronid,hotelBookkinBuffer.klitronname, hotelBookkinBuffer.fromdate(), hotelBookkinBuffer.todate(), new CallBackshowBookingSum() {
                        @Override
                        public void OnSelect(HotelGuest hotelGuest, String Klitronid, long fromdate, long todate, String klitronname, String fromdatestr) {
                            // After a successful save the buffer is consumed and its strip hidden,
                            // so the same slot is not offered again.
                            hotelBookkinBuffer = null;
                            viewBookinBuffer.setVisibility(View.GONE);
                        }

                        @Override
                        public void onCancel(String message) {
                            // Cancelling the summary reopens this popup with the same bookings
                            // list that was passed in.
                            showBookingpopup(hotelGuest, hotelBookings);
                        }
                    });
                } else {
                    // Without a buffer, the booking times are built from the picked day and the
                    // hotel's check-in and check-out times.
                    showHotelGuestSelectDates(vendorid, new CallBackshowHotelGuestSelectDates() {
                        @Override
                        public void OnSelect(EventDay eventDay, int duration, HotelTimeZone hotelTimeZone) {


                            ProgressDialog dialog = new ProgressDialog(getActivity());
                            dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                            dialog.show();
                            TimeZone tz = Calendar.getInstance().getTimeZone();
                            String timezonename = tz.getID();

                            eventDay.getCalendar().set(Calendar.HOUR,24);
                            // The start moves to the hotel's from-hour and from-minute with
                            // seconds zeroed; with the default 13:00 from the picker, a picked day
                            // yields 13:00:00 local time on that day.
                            eventDay.getCalendar().set(Calendar.HOUR_OF_DAY,hotelTimeZone.fromhour);
                            eventDay.getCalendar().set(Calendar.MINUTE,hotelTimeZone.frommin);
                            eventDay.getCalendar().set(Calendar.SECOND,0);
                            TimeZone srcTimeZone = TimeZone.getTimeZone(timezonename);
                            srcTimeZone.getOffset(eventDay.getCalendar().getTimeInMillis());
                            long fromdate = eventDay.getCalendar().getTimeInMillis();


                            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                            // The end time starts from HotelBooking.addDate on the start millis
                            // and the duration, then takes the hotel's to-hour and to-minute on
                            // that day.
                            Calendar aCalendar = Calendar.getInstance();

                            // set this date in mi to the aCalendar
                            aCalendar.setTimeInMillis( HotelBooking.addDate(fromdate,duration));
                            aCalendar.set(Calendar.HOUR_OF_DAY,hotelTimeZone.tohour());
                            aCalendar.set(Calendar.MINUTE,hotelTimeZone.tomin());
                            aCalendar.set(Calendar.SECOND,0);

                            long todate = aCalendar.getTimeInMillis();
                            String fromdateStr = formatter.format(fromdate);
                            String todateStr = formatter.format(todate);

                            // Unlike the vendor-wide search, this query passes the guest's account
                            // id along with the computed range.
                            AzureLib.getInstance().getHotelBookingStatus(vendorid, fromdate, todate,hotelGuest.guestaccountid, new AzureLib.CallBackHotelBookingStatus() {
                                @Override
                                public void OnSuccess(List<HotelBookingStatus> result) {
                                    dialog.dismiss();

                                    Iterator<HotelBookingStatus> hotelBookingStatusIterator = result.iterator();


                                    while (hotelBookingStatusIterator.hasNext()) {

                                        HotelBookingStatus hotelBookingStatus = hotelBookingStatusIterator.next();

                                        int status = hotelBookingStatus.status;
                                    }

                                    // The guest is passed on so the status popup shows the name
                                    // header and returns the same guest in OnSelect.
                                    showStatusPopUp(hotelGuest, result, fromdate, todate, new CallBackshowStatusPopUp() {
                                        @Override
                                        public void OnSelect(HotelGuest hotelGuest, String Klitronid, String klitronname, long fromdate, long todate, EventDay eventDay) {

                                            // A pick needs a non-empty room id and non-zero times;
                                            // only then does the bookings popup close and the
                                            // summary open.
                                            if (Klitronid != null && Klitronid.length() > 0 && fromdate != 0 && todate != 0) {

                                                popup.dismiss();

                                                showBookingSum(hotelGuest, Klitronid,klitronname, fromdate, todate, new CallBackshowBookingSum() {

                                                    @Override
                                                    public void onCancel(String message) {
                                                        // Cancelling the summary brings back the bookings
                                                        // popup with the list it had before.
                                                        showBookingpopup(hotelGuest, hotelBookings);
                                                    }

                                                    @Override
                                                    public void OnSelect(HotelGuest hotelGuest, String Klitronid, long fromdate, long todate, String klitronname, String fromdatestr) {

                                                    }
                                                });

                                            }


                                        }



                                        @Override
                                        public void onCancel(String message) {

                                        }
                                    });
                                }

                                @Override
                                public void onGetError(String message) {
                                    dialog.dismiss();
                                    MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                                        @Override
                                        public void OnClose() {

                                        }
                                    });

                                }
                            });
                        }

                        @Override
                        public void onError(String errormesage) {
                            MainSmartLockActivity.getInstance().showError(errormesage, new MainSmartLockActivity.CallBackCloseMessage() {
                                @Override
                                public void OnClose() {

                                }
                            });
                        }

                        @Override
                        public void onCancel(String Message) {

                        }
                    });
                }
            }
        });


        popup.setContentView(v);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Outside touches are off, so the popup closes only through its buttons or the list row
        // handler.
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());


        popup.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);



    }



    /**
     * Shows one booking with its guest, dates and room name, with a radio group for its status;
     * Yes sends a status change when the choice differs from the current status, and any other
     * outcome reloads the guest's bookings and reopens the list.
     */
    private void showEditBooking(HotelGuest hotelGuest, HotelBooking hotelBooking) {



            HotelBooking.BookingStatus bookingStatus=hotelBooking.getBookingStatus();


            PopupWindow popup = new PopupWindow(MainSmartLockActivity.getInstance());

            LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
            View v = inflater.inflate(R.layout.hoteleditbookingspopuplayout, null);

            TextView editTextfullname = v.findViewById(R.id.editTextfullname);
            TextView editTextemail = v.findViewById(R.id.editTextemail);

            editTextfullname.setText(hotelGuest.getFullName());
            editTextemail.setText(hotelGuest.guestemail);

            TextView textViewFromDate = v.findViewById(R.id.textViewFromDate);
            TextView textViewToDate = v.findViewById(R.id.textViewToDate);

            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
            Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            // The dates shown are the booking's stored fromDate and toDate strings, not values
            // formatted here.
            textViewFromDate.setText(hotelBooking.fromDate);
            textViewToDate.setText(hotelBooking.toDate);

            TextView textViewDoorName = v.findViewById(R.id.textViewDoorName);

            textViewDoorName.setText(hotelBooking.KlitronName);



        // The fields receive the radio buttons of this popup, replacing those of any earlier edit
        // popup.
        RadioGroup statusGroup = v.findViewById(R.id.statusGroup);
        radioButtonReserved = v.findViewById(R.id.radioButtonReserved);
        radioButtonActive= v.findViewById(R.id.radioButtonActive);
        radioButtonCanceled= v.findViewById(R.id.radioButtonCanceled);


        statusGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {




            }

        });

        // Preselects the radio that matches the current status; for an expired booking none of the
        // three is checked.
        switch (hotelBooking.getBookingStatus()) {
            case bookingReserved:
                statusGroup.check(R.id.radioButtonReserved);
                break;
            case bookingAcive:
                statusGroup.check(R.id.radioButtonActive);
                break;
            case bookingCanceled:
                statusGroup.check(R.id.radioButtonCanceled);
                break;

        }



            // No refetches the guest's bookings so the reopened list reflects the server, and
            // closes this popup on success and on error alike.
            ImageButton imageButtonNo = v.findViewById(R.id.imageButtonNo);
            imageButtonNo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ProgressDialog dialog = new ProgressDialog(getActivity());
                    dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                    dialog.show();

                    AzureLib.getInstance().getGuestBookings(hotelGuest.guestid,hotelGuest.guestaccountid, vendorid, new AzureLib.CallBackGuestBookings() {
                        @Override
                        public void OnSuccess(HotelBookings result) {
                            popup.dismiss();
                            dialog.dismiss();
                            showBookingpopup(hotelGuest,result);


                        }

                        @Override
                        public void onGetError(String message) {
                            popup.dismiss();
                            dialog.dismiss();
                            MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                                @Override
                                public void OnClose() {

                                }
                            });
                        }
                    });
                }
            });

            // Compares the checked radio with the booking's current status to decide between
            // sending a change and reloading the list.
            ImageButton imageButtonYes = v.findViewById(R.id.imageButtonYes);
            imageButtonYes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {




                    // Stays 0 when the choice equals the current status or when no radio is
                    // checked.
                    int bookingatus = 0;

                    HotelBooking.BookingStatus bookingStatus=hotelBooking.getBookingStatus();


                        // Maps reserved to 1, active to 2 and canceled to 3, but only for a real
                        // change: a reserved booking left on reserved keeps 0, while switching it
                        // to canceled gives 3. For an expired booking with no radio tapped the
                        // checked id is -1 and the value stays 0.
                        switch (statusGroup.getCheckedRadioButtonId()) {
                            case R.id.radioButtonReserved: {
                                if (bookingStatus!=HotelBooking.BookingStatus.bookingReserved) {
                                    bookingatus = 1;
                                }

                                break;
                            }

                            case R.id.radioButtonActive: {
                                if (bookingStatus!=HotelBooking.BookingStatus.bookingAcive) {
                                    bookingatus = 2;
                                }
                                break;
                            }

                            case R.id.radioButtonCanceled: {
                                if (bookingStatus!=HotelBooking.BookingStatus.bookingCanceled) {

                                    bookingatus = 3;
                                }
                                break;
                            }

                        }

                        // A non-zero value means the status changes, and the booking is resent
                        // with its stored room and times.
                        if (bookingatus!=0) {

                            ProgressDialog dialog = new ProgressDialog(getActivity());
                            dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                            dialog.show();


                            // Room id, name and the from/to millis come from the booking itself,
                            // so only the status differs from what is stored.
                            String Klitronid = hotelBooking.klitronid;
                            long fromdate = hotelBooking.fromdateLong;
                            long todate = hotelBooking.todateLong;
                            String klitronname =hotelBooking.klitronname;



                            // The text forms carry hours and minutes and use the device's default
                            // time zone.
                            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");

                            String fromdateStr = formatter.format(fromdate);
                            String todateStr = formatter.format(todate);

                            // The same addGuestBooking call that creates bookings is used here,
                            // with the booking's stored fields and the new status code.
                            AzureLib.getInstance().addGuestBooking(Klitronid,vendorid,hotelGuest, fromdate, todate, klitronname, fromdateStr, todateStr, bookingatus,
                                    new AzureLib.CallBacksaveaddGuestBooking() {

                                        // On success only this popup closes; the bookings list is
                                        // not reopened.
                                        @Override
                                        public void OnSuccess(HotelGuest result) {

                                            dialog.dismiss();
                                            dialog.dismiss();
                                            popup.dismiss();

                                        }

                                        @Override
                                        public void onGetError(String message) {
                                            dialog.dismiss();
                                            dialog.dismiss();


                                            MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                                                @Override
                                                public void OnClose() {

                                                }
                                            });
                                        }
                                    });
                        }

                        else {

                            // With no change selected, Yes does the same as No: refetch the
                            // bookings and reopen the list.
                            ProgressDialog dialog = new ProgressDialog(getActivity());
                            dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                            dialog.show();

                            AzureLib.getInstance().getGuestBookings(hotelGuest.guestid,hotelGuest.guestaccountid, vendorid, new AzureLib.CallBackGuestBookings() {
                                @Override
                                public void OnSuccess(HotelBookings result) {
                                    popup.dismiss();
                                    dialog.dismiss();
                                    showBookingpopup(hotelGuest,result);


                                }

                                @Override
                                public void onGetError(String message) {
                                    popup.dismiss();
                                    dialog.dismiss();
                                    MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                                        @Override
                                        public void OnClose() {

                                        }
                                    });
                                }
                            });
                        }



                }
            });

            // An expired booking has its status group disabled and dimmed to half opacity.
            switch (hotelBooking.getBookingStatus()) {
                case bookingExpired:
                    statusGroup.setEnabled(false);
                    statusGroup.setAlpha(0.5f);
                    break;

            }




            popup.setContentView(v);
            popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(false);
            popup.setFocusable(true);
            popup.setBackgroundDrawable(new BitmapDrawable());


            popup.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);

    }



    /**
     * Confirmation popup for a new booking of a given room and time range: it shows guest, dates
     * and room name, sends addGuestBooking with status 1 (reserved) or 2 (active), and reports to
     * the listener on success or on No.
     */
    private void showBookingSum(HotelGuest hotelGuest,String Klitronid,String klitronname, long fromdate, long todate, CallBackshowBookingSum listener) {


        PopupWindow popup = new PopupWindow(MainSmartLockActivity.getInstance());


        LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View v = inflater.inflate(R.layout.hotelsumbookingspopuplayout, null);

        TextView editTextfullname = v.findViewById(R.id.editTextfullname);
        TextView editTextemail = v.findViewById(R.id.editTextemail);

        editTextfullname.setText(hotelGuest.getFullName());
        editTextemail.setText(hotelGuest.guestemail);

        TextView textViewFromDate = v.findViewById(R.id.textViewFromDate);
        TextView textViewToDate = v.findViewById(R.id.textViewToDate);

        // The dates are formatted once here, with hours and minutes in the device zone, and the
        // same strings are sent with the booking and passed to the listener.
        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String fromdateStr = formatter.format(fromdate);
        String todateStr = formatter.format(todate);

        RadioGroup statusGroup = v.findViewById(R.id.statusGroup);
        // Reserved is preselected so that a plain Yes books with status 1.
        statusGroup.check(R.id.radioButtonReserved);

        textViewFromDate.setText(fromdateStr);
        textViewToDate.setText(todateStr);

        TextView textViewDoorName = v.findViewById(R.id.textViewDoorName);


        textViewDoorName.setText(klitronname);




        // No closes the popup and calls onCancel with an empty message; the callers use this to
        // reopen the bookings popup.
        ImageButton imageButtonNo = v.findViewById(R.id.imageButtonNo);
        imageButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
                listener.onCancel("");
            }
        });

        // Yes maps the checked radio to a status code and sends the booking only when that code is
        // non-zero.
        ImageButton imageButtonYes = v.findViewById(R.id.imageButtonYes);
        imageButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                dialog.show();

                TimeZone.getTimeZone(Calendar.getInstance().getTimeZone().getID()).getOffset(fromdate);
                // The millis passed in are sent unchanged.
                long fromdatesave = fromdate;
                long todatesave = todate;


                int bookingatus = 0;
                // Only reserved (1) and active (2) are mapped; any other checked id, including
                // none, leaves 0 and no request is sent.
                switch (statusGroup.getCheckedRadioButtonId()) {
                    case R.id.radioButtonReserved: {
                        bookingatus = 1;
                        break;
                    }
                    case R.id.radioButtonActive: {
                        bookingatus = 2;
                        break;
                    }

                }

                // The server call gets both the millis and the formatted strings of the same
                // range.
                if (bookingatus!=0) {

                    AzureLib.getInstance().addGuestBooking(Klitronid,vendorid,hotelGuest, fromdatesave, todatesave, klitronname, fromdateStr, todateStr, bookingatus,
                            new AzureLib.CallBacksaveaddGuestBooking() {

                                // The popup closes only after the save succeeds, and then the
                                // listener receives the saved values and the start date text.
                                @Override
                                public void OnSuccess(HotelGuest result) {

                                    dialog.dismiss();
                                    popup.dismiss();
                                    listener.OnSelect(hotelGuest, Klitronid, fromdatesave, todatesave, klitronname, fromdateStr);

                                }

                                // On failure the summary stays open, so the user can press Yes
                                // again or cancel.
                                @Override
                                public void onGetError(String message) {
                                    dialog.dismiss();
                                    MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                                        @Override
                                        public void OnClose() {

                                        }
                                    });
                                }
                            });
                }




            }
        });




        popup.setContentView(v);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());


        popup.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);

    }


    /**
     * Result of the booking summary: OnSelect after a successful save, onCancel when the user
     * backs out with No.
     */
    public interface  CallBackshowBookingSum
    {
        void OnSelect(HotelGuest hotelGuest,String Klitronid,long fromdate,long todate,String klitronname,String fromdatestr);
        void onCancel(String Message);
    }





    /**
     * Shows the room statuses for a time range in a grid; a tap on one item closes the popup and
     * reports that item's room id and name with the same range. When a guest is given its name and
     * email are shown at the top.
     */
    private void showStatusPopUp(HotelGuest hotelGuest,List<HotelBookingStatus> result, long fromdate, long todate, CallBackshowStatusPopUp listener) {

        MainSmartLockActivity mainSmartLockActivity =MainSmartLockActivity.getInstance();

        PopupWindow popup = new PopupWindow(mainSmartLockActivity);


        LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View v = inflater.inflate(R.layout.hotelstatusbookingspopuplayout, null);


        LinearLayout guestnamelayout=v.findViewById(R.id.guestnamelayout);
        TextView editTextfullname = v.findViewById(R.id.editTextfullname);
        TextView editTextemail = v.findViewById(R.id.editTextemail);

        // The header is hidden for the vendor-wide search, where no guest is known yet.
        if (hotelGuest!=null) {
            editTextfullname.setText(hotelGuest.getFullName());
            editTextemail.setText(hotelGuest.guestemail);
            guestnamelayout.setVisibility(View.VISIBLE);
        } else {
            guestnamelayout.setVisibility(View.GONE);
        }




        TextView textViewFromDate = v.findViewById(R.id.textViewFromDate);
        TextView textViewToDate = v.findViewById(R.id.textViewToDate);

        // The range is shown with hours and minutes, formatted in the device's default zone.
        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
        Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        String fromdateStr = formatter.format(fromdate);
        String todateStr = formatter.format(todate);

        textViewFromDate.setText(fromdateStr);
        textViewToDate.setText(todateStr);


        ///////////////////////////////////////////////////////////

        RecyclerView recyclerViews=v.findViewById(R.id.recyclerview);
        // Uses the same column resource as the main guest grid.
        int cols=MainSmartLockActivity.getInstance().getResources().getInteger(R.integer.numberofhotelstaffcolumn);
        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getContext(),cols);
        recyclerViews.setLayoutManager(layoutManager);


        // Each grid item is a HotelBookingStatus; only its klitronid and klitronname are passed
        // on.
        HotelBookingSatusAdapter mAdapter = new HotelBookingSatusAdapter(getContext(),result ,false,new HotelBookingSatusAdapter.RecyclerViewItemListener() {
            @Override
            public void onItemClicked(HotelBookingStatus hotelBookingStatus) {

                popup.dismiss();
                // The EventDay handed back is the fragment's selectedhotelEventDay field, not a
                // value carried by the status item.
                listener.OnSelect(hotelGuest,hotelBookingStatus.klitronid,hotelBookingStatus.klitronname, fromdate, todate,selectedhotelEventDay);
            }


        });
        recyclerViews.setAdapter(mAdapter);


        ///////////////////////////////////////////////////////////


        ImageButton imageButtonNo = v.findViewById(R.id.imageButtonNo);
        // No only closes the popup; the listener's onCancel is not called from here.
        imageButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });



        popup.setContentView(v);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());


        popup.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);

    }

    /**
     * Result of the status grid: OnSelect carries the guest given to showStatusPopUp, the tapped
     * room and the unchanged time range.
     */
    public interface CallBackshowStatusPopUp {
         void OnSelect(HotelGuest hotelGuest, String klitronid,String klitronname, long fromdate, long todate,EventDay eventDay);
         void onCancel(String Message);
    }

    /**
     * Result of the date picker: OnSelect carries the picked day, the typed duration and the hotel
     * time zone to use; onError reports a failed time zone fetch.
     */
    public interface CallBackshowHotelGuestSelectDates {
        void OnSelect(EventDay eventDay, int duration, HotelTimeZone hotelTimeZone);
        void onError(String errormessage);
        void onCancel(String Message);
    }

    /**
     * Fetches the vendor's hotel time zones first, behind a progress dialog, because the picker
     * needs them when it is confirmed; a failed fetch goes straight to onError and no picker is
     * shown.
     */
    public void showHotelGuestSelectDates(String Vendorid, HotelGuestFragment.CallBackshowHotelGuestSelectDates listener) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
        dialog.show();
        AzureLib.getInstance().getHotelTimeZones(Vendorid, new AzureLib.CallBackgetHotelTimeZones() {
            @Override
            public void OnGetVendorklitron(List<HotelTimeZone> hotelTimeZones) {
                dialog.dismiss();
                // The dialog is dismissed before the picker opens so the two do not overlap.
                showHotelGuestSelectDates_(Vendorid, hotelTimeZones, listener);

            }

            @Override
            public void OnError(String message,Exception ex) {
                dialog.dismiss();
                listener.onError(message);
            }
        });

    }


    /**
     * Shows a calendar and a duration field; after a day is tapped and a duration typed it
     * previews the from and to dates, and its confirm button returns the picked day, the duration
     * and a hotel time zone to the listener.
     */
    public void showHotelGuestSelectDates_(String Vendorid,List<HotelTimeZone> hotelTimeZones, CallBackshowHotelGuestSelectDates listener) {




        View sub_View = getLayoutInflater().inflate(R.layout.hotelguestselectdatelayout, null);


        // Cleared on every opening so a day picked in an earlier picker cannot be confirmed here.
        selectedhotelEventDay=null;
        LinearLayout checkinoutlayout=sub_View.findViewById(R.id.checkinoutlayout);
        checkinoutlayout.setVisibility(View.GONE);

        // The preview area and the confirm button stay off until both a day and a parsable
        // duration are present.
        EditText editTextduration =sub_View.findViewById(R.id.editTextduration);
        ImageButton imageButtonCancel =sub_View.findViewById(R.id.imageButtonCancel);

        TextView textViewFromDate=sub_View.findViewById(R.id.textViewFromDate);
        TextView textViewToDate=sub_View.findViewById(R.id.textViewToDate);

        // Integer division comes first, so a 1085-pixel width gives 1085/100 = 10 and 10*90 = 900;
        // setWidth and setHeight further down then set WRAP_CONTENT before the window is shown.
        int swidth= MainSmartLockActivity.getWidth(MainSmartLockActivity.getInstance())/100 *90;
        int sheight= MainSmartLockActivity.getHeight(MainSmartLockActivity.getInstance())/100 *90;

        PopupWindow popup = new PopupWindow(sub_View, swidth, sheight);
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));


        // imageButtonCancel serves as the confirm control here; it starts disabled and dimmed
        // until a day and duration are set.
        imageButtonCancel.setEnabled(false);
        imageButtonCancel.setAlpha(0.5f);


        // Adds a marker for the current UTC instant to the shared list each time the picker opens.
        hEventDays.add(new EventDay(cal,R.drawable.hotellist));
        CalendarView calendarViewn = sub_View.findViewById(R.id.calendarViewn);
        calendarViewn.setEvents(hEventDays);

        // A tap records the day and, if the duration field parses as an int, shows the preview and
        // enables confirm; non-numeric text such as "2a" hides the preview and returns early.
        calendarViewn.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {

                selectedhotelEventDay=eventDay;

                // The tapped day is also appended to the shared marker list.
                hEventDays.add(eventDay);


                if (editTextduration.getText().toString().length()>0) {
                    int duration;
                    try {
                        duration = Integer.valueOf(editTextduration.getText().toString());
                    } catch (NumberFormatException ex) {
                        checkinoutlayout.setVisibility(View.GONE);
                        return;
                    }
                    checkinoutlayout.setVisibility(View.VISIBLE);
                    imageButtonCancel.setEnabled(true);
                    imageButtonCancel.setAlpha(1.0f);

                    // Shifts the day's millis by the local zone's offset at that instant for the
                    // preview: in a zone at UTC+2 getOffset returns 7,200,000, so millis T become
                    // T + 7,200,000 before formatting.
                    long offsettolocal = TimeZone.getTimeZone(Calendar.getInstance().getTimeZone().getID()).getOffset(selectedhotelEventDay.getCalendar().getTimeInMillis());
                    long  fromdate= selectedhotelEventDay.getCalendar().getTimeInMillis()+offsettolocal;


                    DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
                    // These preview dates are only displayed; the listener later receives the
                    // EventDay itself, not these millis.
                    long  todate= HotelBooking.addDate(fromdate,duration);

                    String fromdateStr = formatter.format(fromdate);
                    String todateStr = formatter.format(todate);

                    textViewToDate.setText(todateStr);
                    textViewFromDate.setText(fromdateStr);
                } else {
                    checkinoutlayout.setVisibility(View.GONE);
                    imageButtonCancel.setEnabled(false);
                    imageButtonCancel.setAlpha(0.5f);
                }




            }
        });



        editTextduration.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Repeats the day-click preview whenever the duration text changes, so the from and to
            // fields follow the typing.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


                // With no day picked yet, typing a duration only keeps the preview hidden and
                // confirm disabled.
                if (editTextduration.getText().toString().length()>0 && selectedhotelEventDay!=null) {
                    checkinoutlayout.setVisibility(View.VISIBLE);
                    imageButtonCancel.setEnabled(true);
                    imageButtonCancel.setAlpha(1.0f);

                    int duration;
                    try {
                        duration = Integer.valueOf(editTextduration.getText().toString());
                    } catch (NumberFormatException ex) {
                        checkinoutlayout.setVisibility(View.GONE);
                        imageButtonCancel.setEnabled(false);
                        imageButtonCancel.setAlpha(0.5f);
                        return;
                    }


                    long offsettolocal = TimeZone.getTimeZone(Calendar.getInstance().getTimeZone().getID()).getOffset(selectedhotelEventDay.getCalendar().getTimeInMillis());
                    long fromdate = selectedhotelEventDay.getCalendar().getTimeInMillis() + offsettolocal;






                    DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");

                    long todate= HotelBooking.addDate(fromdate,duration);

                    String fromdateStr = formatter.format(fromdate);
                    String todateStr = formatter.format(todate);

                    textViewToDate.setText(todateStr);
                    textViewFromDate.setText(fromdateStr);
                } else {
                    checkinoutlayout.setVisibility(View.GONE);
                    imageButtonCancel.setEnabled(false);
                    imageButtonCancel.setAlpha(0.5f);
                }
            }
        });

        // Confirm checks the day and duration again, closes the picker and hands the result to the
        // listener.
        imageButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (selectedhotelEventDay!=null && editTextduration.getText().toString().length()>0) {
                    popup.dismiss();
                    try {

                        int duration = Integer.valueOf(editTextduration.getText().toString());


                        HotelTimeZone hotelTimeZone;

                        // Only the first time zone of the fetched list is used.
                        if (hotelTimeZones!=null && hotelTimeZones.size()>0) {
                                hotelTimeZone=hotelTimeZones.get(0);

                        } else {
                             // With no time zones from the server, a default built for this vendor
                             // with from-hour 13 and from-minute 0 is used.
                             hotelTimeZone=new HotelTimeZone(vendorid);

                             hotelTimeZone.fromhour=13;
                             hotelTimeZone.frommin=00;
                        }
                        // The picked EventDay is passed as is; callers read its calendar and set
                        // their own hours on it.
                        listener.OnSelect(selectedhotelEventDay,duration,hotelTimeZone);

                    } catch (Exception ex) {
                        // An unparsable duration lands here after the picker has already been
                        // dismissed, so the listener is not called.
                        editTextduration.setFocusable(true);
                    }
                }


            }
        });


        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());


        // Anchored to the guest grid rather than to the activity container used by the other
        // popups.
        popup.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);


    }


    /**
     * Returns to the hotel admin screen of the same vendor through the activity.
     */
    public void goBack()
    {
        MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
    }



    /**
     * Sends the delete for this guest and, on success, reloads the list without a name filter;
     * page keeps its current value.
     */
    private void deleteGuest(HotelGuest hotelGuest) {

        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
        dialog.show();

        AzureLib.getInstance().deleteHotelGuest(vendorid, hotelGuest, new AzureLib.CallBacksaveHotelGuest() {
            @Override
            public void OnSuccess(HotelGuest result) {

                dialog.dismiss();
                // Clears the filter so the deleted guest's name is not reused as the search term.
                loadData("");

            }

            @Override
            public void onGetError(String message) {

                dialog.dismiss();
                MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                    @Override
                    public void OnClose() {

                    }
                });

            }
        });
        dialog.dismiss();

    }


    /**
     * Asks for a name filter and reloads from page 1 with it; the field starts with the last
     * filter that returned results.
     */
    private void findUser() {

        PopupWindow popup = new PopupWindow(MainSmartLockActivity.getInstance());


        LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View v = inflater.inflate(R.layout.hotelguestfindpopuplayout, null);

        EditText editTextfullname =  v.findViewById(R.id.editTextfullname);
        // Prefills the field with the last successful filter, which may be null before any
        // non-empty reply.
        editTextfullname.setText(lastGuestname);


        ImageButton imageButtonYes=v.findViewById(R.id.imageButtonYes);
        imageButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popup.dismiss();
                // A new filter always starts from the first page, because the old page number may
                // not exist for it.
                page=1;
                loadData(editTextfullname.getText().toString());

            }
        });


        ImageButton imageButtonNo=v.findViewById(R.id.imageButtonNo);
        imageButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

            }
        });




        popup.setContentView(v);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());


        popup.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);

    }

    /**
     * One form serves both cases: with null it creates a new guest, otherwise it edits the given
     * guest in place; either way a successful save reloads the list filtered by the saved guest's
     * full name.
     */
    private void addGuest(HotelGuest hotelGuest) {

        PopupWindow popup = new PopupWindow(MainSmartLockActivity.getInstance());


        LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View v = inflater.inflate(R.layout.hotelguestpopuplayout, null);

        EditText editTextfullname =  v.findViewById(R.id.editTextfullname);
        EditText editTextlname =  v.findViewById(R.id.editTextlname);
        EditText editTextemail =  v.findViewById(R.id.editTextemail);
        EditText editTextPhoneNumber =  v.findViewById(R.id.editTextPhoneNumber);
        EditText editTextPhoneNumber2 =  v.findViewById(R.id.editTextPhoneNumber2);
        EditText editTextAddress =  v.findViewById(R.id.editTextAddress);
        EditText editTextCity =  v.findViewById(R.id.editTextCity);
        EditText editTextCountry =  v.findViewById(R.id.editTextCountry);

        // The editing case fills every field from the guest, and the new case clears them all.
        if (hotelGuest!=null) {
            editTextfullname.setText(hotelGuest.fname);
            editTextemail.setText(hotelGuest.guestemail);

            editTextlname.setText(hotelGuest.lname);
            editTextPhoneNumber.setText(hotelGuest.tel1);
            editTextPhoneNumber2.setText(hotelGuest.tel2);
            editTextAddress.setText(hotelGuest.address);
            editTextCity.setText(hotelGuest.city);
            editTextCountry.setText(hotelGuest.country);
        } else {

            editTextlname.setText("");
            editTextfullname.setText("");
            editTextemail.setText("");
            editTextPhoneNumber.setText("");
            editTextPhoneNumber2.setText("");
            editTextAddress.setText("");
            editTextCity.setText("");
            editTextCountry.setText("");
        }

        LinearLayout detailslayout=v.findViewById(R.id.detailslayout);
        // The extra details start collapsed; the title row toggles them.
        detailslayout.setVisibility(View.GONE);

        LinearLayout detailslayouttitle=v.findViewById(R.id.detailslayouttitle);
        // Each tap flips the details between visible and gone.
        detailslayouttitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (detailslayout.getVisibility() == View.VISIBLE) {
                    detailslayout.setVisibility(View.GONE);
                } else {
                    detailslayout.setVisibility(View.VISIBLE);
                }

            }
        });







        TextView messagetextview=v.findViewById(R.id.messagetextview);
        messagetextview.setText(R.string.guest);

        ImageButton imageButtonYes=v.findViewById(R.id.imageButtonYes);
        // Builds or updates the guest from the fields and saves it only when last name, first name
        // and email are all non-empty; otherwise the popup stays open and nothing is sent.
        imageButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    HotelGuest myhotelGuest = new HotelGuest();
                    if (hotelGuest == null) {

                        HotelGuest nhotelGuest = new HotelGuest();

                        nhotelGuest.fname=editTextfullname.getText().toString();
                        nhotelGuest.lname= editTextlname.getText().toString();
                        nhotelGuest.guestemail=editTextemail.getText().toString();
                        nhotelGuest.tel1=editTextPhoneNumber.getText().toString();
                        nhotelGuest.tel2=editTextPhoneNumber2.getText().toString();
                        nhotelGuest.address=editTextAddress.getText().toString();
                        nhotelGuest.city=editTextCity.getText().toString();
                        nhotelGuest.country=editTextCountry.getText().toString();



                        // With any of the three required fields empty, nothing happens and the
                        // user can complete the form.
                        if (nhotelGuest.lname.length() > 0 && nhotelGuest.fname.length() >0  && nhotelGuest.guestemail.length() > 0) {
                            popup.dismiss();

                            ProgressDialog dialog = new ProgressDialog(getActivity());
                            dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                            dialog.show();

                            // The new guest is sent without an id; whatever the server sets comes
                            // back in result.
                            AzureLib.getInstance().saveHotelGuest(vendorid, nhotelGuest, new AzureLib.CallBacksaveHotelGuest() {
                                @Override
                                public void OnSuccess(HotelGuest result) {

                                    dialog.dismiss();
                                    // Filters the list by the returned full name so the saved
                                    // guest is shown, with page left unchanged.
                                    loadData(result.guestfullname);

                                }

                                @Override
                                public void onGetError(String message) {

                                    dialog.dismiss();
                                    MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                                        @Override
                                        public void OnClose() {

                                        }
                                    });

                                }
                            });
                        }
                    } else {
                        // The edit branch writes the form into the passed guest object itself, so
                        // the adapter's item changes even before the save is confirmed;
                        // guestfullname receives the first-name field.
                        hotelGuest.guestfullname = editTextfullname.getText().toString();

                        hotelGuest.fname=editTextfullname.getText().toString();
                        hotelGuest.lname= editTextlname.getText().toString();
                        hotelGuest.guestemail=editTextemail.getText().toString();
                        hotelGuest.tel1=editTextPhoneNumber.getText().toString();
                        hotelGuest.tel2=editTextPhoneNumber2.getText().toString();
                        hotelGuest.address=editTextAddress.getText().toString();
                        hotelGuest.city=editTextCity.getText().toString();
                        hotelGuest.country=editTextCountry.getText().toString();

                        // The same three required fields are checked as for a new guest.
                        if (hotelGuest.lname.length() > 0 && hotelGuest.fname.length() >0  && hotelGuest.guestemail.length() > 0) {
                            popup.dismiss();

                            ProgressDialog dialog = new ProgressDialog(getActivity());
                            dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                            dialog.show();

                            // The edited object is sent as a whole; on success the list is
                            // reloaded filtered by the returned full name.
                            AzureLib.getInstance().saveHotelGuest(vendorid, hotelGuest, new AzureLib.CallBacksaveHotelGuest() {
                                @Override
                                public void OnSuccess(HotelGuest result) {

                                    dialog.dismiss();
                                    loadData(result.guestfullname);

                                }

                                @Override
                                public void onGetError(String message) {

                                    dialog.dismiss();
                                    MainSmartLockActivity.getInstance().showError(message, new MainSmartLockActivity.CallBackCloseMessage() {
                                        @Override
                                        public void OnClose() {

                                        }
                                    });

                                }
                            });
                        }
                    }
            }
        });


        // No closes the form; in edit mode the guest object is left unchanged, since fields are
        // copied only on Yes.
        ImageButton imageButtonNo=v.findViewById(R.id.imageButtonNo);
        imageButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();

            }
        });




        popup.setContentView(v);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());


        popup.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);

    }


}
