/*
 * Shows a grid of lock items for one vendor and handles a save action in one of six list modes
 * chosen when the fragment is opened. newInstance packs the vendor, admin, group and user ids, a
 * main flag and the mode (as an int from 1 to 6) into the arguments, and onCreate unpacks them.
 * onCreateView builds the views and calls showAdminKlitron, which loads latchListItems through
 * AzureLib and binds it to a HotelStaffSetAdapter. latchListItems is the shared state: the group
 * button re-marks its selected flags from another group, editName renames entries in place, and
 * save and saveStaff upload it. The save button runs goBack, which per mode navigates through
 * MainSmartLockActivity, opens a guest date popup, asks Save/Exit/Cancel before storing a group,
 * or stores the staff lock list first.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.HotelGroup;
import com.welbelix.klitron.database.LatchListItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A {@link Fragment} subclass.
 * Use the {@link HotelKlitronListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HotelKlitronListFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "vendor";

    /**
     * Vendor id from the "vendor" argument; passed to the AzureLib loads and saves and to each
     * navigation back through MainSmartLockActivity.
     */
    private String vendorid = "";
    /**
     * Passed to getKlitronsInVendor and CreateOrUpdateGroup.
     */
    private String adminid = "";
    /**
     * Used by getHotelLocks in staffsettings mode and by setHotelLocks; saveStaff does nothing
     * while it is null or empty.
     */
    private String userid = "";
    /**
     * A value of 1 turns on main-user behaviour: tapping a staff item opens editName, the group
     * button does nothing, selectKlitronAdmin hides the bottom bar after loading, and goBack skips
     * the save prompt. Any other value gives the reverse.
     */
    private int ismain = 0;

    /**
     * Both bars start hidden in onCreateView, which then shows them only for the
     * selectKlitronAdmin and staffsettings modes.
     */
    private LinearLayout toplayout;
    private LinearLayout bottomlayout;
    private RecyclerView recyclerView;

    private GridLayoutManager layoutManager;

    /**
     * Group whose items are loaded in every mode but staffsettings; save prompts for a new group
     * name only when this is null or empty.
     */
    private String groupid;

    /**
     * Holds the list from the last successful load. It stays null until then, and while it is null
     * the group button's merge, save and saveStaff all return without doing anything.
     */
    List<LatchListItem> latchListItems;


    /**
     * newInstance stores these modes under "type" as the ints 1 to 6 in declaration order, and
     * onCreate maps them back.
     */
    public enum TypeOfHotelList {guesttype, stafftype, roomstype,klitrontype,selectKlitronAdmin,staffsettings}

    TypeOfHotelList typeOfHotelList;

    /**
     * Calendar markers; showHotelGuestSelectDates appends one for the current moment on each call
     * and hands the whole list to the calendar.
     */
    List<EventDay> hEventDays = new ArrayList<>();


    /**
     * The system recreates fragments through this no-argument constructor, so all input must
     * travel in the arguments bundle set by newInstance.
     */
    public HotelKlitronListFragment() {
        // Required empty public constructor
    }

    /**
     * @return A new instance of fragment HotelKlitronListFragment.
     */
    @SuppressWarnings("unused")
    public static HotelKlitronListFragment newInstance(String vendor,
                                                       String adminid,
                                                       String groupid,
                                                       String userid,TypeOfHotelList typeOfHotelList,
                                                       int ismain) {
        HotelKlitronListFragment fragment = new HotelKlitronListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, vendor);
        args.putString("adminid", adminid);
        args.putString("groupid", groupid);
        args.putString("userid", userid);
        args.putInt("ismain",ismain);
        // A new enum constant needs a case here and in onCreate. Without one, no "type" is stored,
        // onCreate reads the default 0, and typeOfHotelList stays null.
        switch (typeOfHotelList)
        {
            case guesttype: //1
                args.putInt("type",1);
                break;
            case stafftype: //2
                args.putInt("type",2);
                break;
            case roomstype: //3
                args.putInt("type",3);
                break;
            case klitrontype: //4
                args.putInt("type",4);
                break;
            case selectKlitronAdmin://5
                args.putInt("type",5);
                break;
            case staffsettings://6
                args.putInt("type",6);
                break;
        }
        // The arguments bundle is kept by the fragment framework, so these values survive
        // recreation of the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the ids keep "" and 0, while groupid and typeOfHotelList stay null.
        if (getArguments() != null) {
            adminid = getArguments().getString("adminid");
            groupid = getArguments().getString("groupid");
            userid = getArguments().getString("userid");
            ismain = getArguments().getInt("ismain");
            // For example, a stored 5 becomes selectKlitronAdmin; the default 0 matches no case.
            int typeint=getArguments().getInt("type",0);
            switch (typeint)
            {
                case 1:
                    typeOfHotelList=TypeOfHotelList.guesttype;
                    break;
                case 2:
                    typeOfHotelList=TypeOfHotelList.stafftype;
                    break;
                case 3:
                    typeOfHotelList=TypeOfHotelList.roomstype;
                    break;
                case 4:
                    typeOfHotelList=TypeOfHotelList.klitrontype;
                    break;
                case 5:
                    typeOfHotelList=TypeOfHotelList.selectKlitronAdmin;
                    break;
                case 6:
                    typeOfHotelList=TypeOfHotelList.staffsettings;
                    break;
            }
            vendorid = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView= inflater.inflate(R.layout.fragment_hotel_klitron_list, container, false);


        toplayout=rootView.findViewById(R.id.toplayout);
        //hide top
        toplayout.setVisibility(View.GONE);
        TextView textViewTitle=rootView.findViewById(R.id.textViewTitle);
        TextView textViewDesc=rootView.findViewById(R.id.textViewDesc);
        bottomlayout=rootView.findViewById(R.id.bottomlayout);
        bottomlayout.setVisibility(View.GONE);
        Button savebutton=rootView.findViewById(R.id.savebutton);

        Button groupbutton=rootView.findViewById(R.id.groupbutton);

        // Only for non-main users: fetch the vendor's groups, let the user pick one, load that
        // group's items, copy their selected flags onto the current list and redraw the staff
        // grid.
        groupbutton.setOnClickListener(v->{
            if (ismain!=1){
                ProgressDialog progress = new ProgressDialog(getActivity());
                progress.setMessage(getString(R.string.please_wait));
                progress.show();

                AzureLib.getInstance().getGroupByVendoridID(vendorid, new AzureLib.CallBackHotelGroup() {
                    @Override
                    public void OnGetVendorklitron(List<HotelGroup> groups) {
                        progress.dismiss();
                        List<CharSequence> items = new ArrayList<>();
                        for (HotelGroup g : groups)
                            items.add(g.name);

                        // Items and groups are built in the same order, so the index "which"
                        // passed to the click listener maps straight back to a HotelGroup.
                        final AlertDialog.Builder b = new AlertDialog.Builder(MainSmartLockActivity.getInstance());
                        b.setTitle("Select");
                        b.setItems(items.toArray(new CharSequence[groups.size()]), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                HotelGroup selecteditem = groups.get(which);
                                // This second progress dialog shadows the first, which was already
                                // dismissed when the group list arrived.
                                ProgressDialog progress = new ProgressDialog(getActivity());
                                progress.setMessage(getString(R.string.please_wait));
                                progress.show();
                                AzureLib.getInstance().getKlitronsInVendor(vendorid, selecteditem.cloudid, adminid, new AzureLib.CallBaclKlitronsInVendor() {
                                    @Override
                                    public void OnGetVendorklitron(List<LatchListItem> latchListItems) {
                                        // Checks the fragment's own list, not the fetched
                                        // parameter that shadows its name; there is nothing to
                                        // mark until the first load has succeeded.
                                        if (HotelKlitronListFragment.this.latchListItems == null) {
                                            progress.dismiss();
                                            return;
                                        }
                                        // mark the current items that are selected in the chosen group
                                        for (LatchListItem item1: HotelKlitronListFragment.this.latchListItems ) {
                                            // Each current item is reset first and then set true
                                            // if any fetched item with the same klitronID is
                                            // selected. For example, current A, B, C against
                                            // fetched A (selected) and B (not) gives A true, and B
                                            // and C false.
                                            item1.selected=false;
                                            for (LatchListItem item2: latchListItems ) {
                                                if (item1.klitronID.equals(item2.klitronID))
                                                    if (item2.selected)
                                                        item1.selected=true;
                                            }
                                        }
                                        progress.dismiss();
                                        // A fresh adapter is built so the changed flags are drawn.
                                        showStaffList();
                                    }

                                    @Override
                                    public void OnError(String msg, Exception ex) {
                                        // On error only the dialog closes; the list keeps its
                                        // earlier flags.
                                        progress.dismiss();
                                    }
                                });
                            }
                        });
                        // Back presses and outside taps do not close the picker, so choosing a
                        // group is the only way out of it.
                        b.setCancelable(false);
                        b.show();
                    }

                    @Override
                    public void OnError(String msg, Exception ex) {
                        progress.dismiss();
                    }
                });
            }
        });

        savebutton.setOnClickListener(v->{
            goBack();
        });

    // Relies on onCreate having set typeOfHotelList, because a Java switch on a null enum throws
    // NullPointerException.
    switch (typeOfHotelList)
    {
        case guesttype: //1
            textViewDesc.setVisibility(View.GONE);
            break;
        case stafftype: //2
            textViewDesc.setVisibility(View.GONE);
            break;
        case roomstype: //3
            textViewDesc.setVisibility(View.GONE);
            break;
        case klitrontype: //4
            textViewDesc.setVisibility(View.GONE);
            break;
        case selectKlitronAdmin://5
            // The admin and staff-settings modes show the description and bottom bar;
            // staffsettings also hides the title and reveals the top bar.
            textViewTitle.setText(R.string.adminofgroup);
            textViewDesc.setText(R.string.selectoneStaff);
            textViewDesc.setVisibility(View.VISIBLE);
            bottomlayout.setVisibility(View.VISIBLE);
            break;
        case staffsettings://6
            textViewTitle.setText(R.string.staffSettings);
            textViewTitle.setVisibility(View.GONE);
            textViewDesc.setText(R.string.selectoneStaff);
            textViewDesc.setVisibility(View.VISIBLE);
            bottomlayout.setVisibility(View.VISIBLE);
            toplayout.setVisibility(View.VISIBLE);

            break;
    }

        recyclerView = (RecyclerView)rootView.findViewById(R.id.recyclerview);
        // Tells RecyclerView that its size does not depend on adapter content, so item changes
        // need no full relayout.
        recyclerView.setHasFixedSize(true);
        int columncount=MainSmartLockActivity.getInstance().getResources().getInteger(R.integer.numberofhotelcolumn);



        layoutManager = new GridLayoutManager(getContext(), columncount);
        recyclerView.setLayoutManager(layoutManager);

        // Started after the layout manager is set, because the load's callbacks set the adapter on
        // this RecyclerView.
        showAdminKlitron();

        return rootView;
    }

    /**
     * Shows a blocking progress dialog until either callback runs. staffsettings loads the user's
     * hotel locks with getHotelLocks; every other mode loads the group's items with
     * getKlitronsInVendor and picks a show method by mode. On error only the dialog closes, so
     * latchListItems keeps its earlier value (null on the first load) and no adapter is set.
     */
    private void showAdminKlitron(){

        ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setMessage(getString(R.string.please_wait));
        progress.show();

        if (typeOfHotelList==TypeOfHotelList.staffsettings){
            AzureLib.getInstance().getHotelLocks(userid, vendorid,"", new AzureLib.CallBaclKlitronsInVendor() {
                @Override
                public void OnGetVendorklitron(List<LatchListItem> latchListItems) {
                    progress.dismiss();
                    // Stored before showStaffList runs, because the adapter is built from this
                    // field.
                    HotelKlitronListFragment.this.latchListItems=latchListItems;
                    showStaffList();
                }

                @Override
                public void OnError(String msg, Exception ex) {
                    progress.dismiss();
                }
            });
        }
        else {
            AzureLib.getInstance().getKlitronsInVendor(vendorid, groupid, adminid, new AzureLib.CallBaclKlitronsInVendor() {
                @Override
                public void OnGetVendorklitron(List<LatchListItem> latchListItems) {
                    progress.dismiss();
                    HotelKlitronListFragment.this.latchListItems = latchListItems;
                    switch (typeOfHotelList) {
                        case guesttype: //1
                            showGuestList();
                            break;
                        case stafftype: //2
                            showStaffList();
                            break;
                        case roomstype: //3
                            showRoomsList();
                            break;
                        case klitrontype: //4
                            showKlitronList();
                            break;
                        case selectKlitronAdmin: //5
                            showStaffList();
                            // onCreateView showed the bottom bar for this mode; a main user gets
                            // it hidden again once the list is in.
                            if (ismain==1) bottomlayout.setVisibility(View.GONE);
                            break;
                        case staffsettings:
                            showStaffList();
                            break;
                    }
                }

                @Override
                public void OnError(String msg, Exception ex) {
                    progress.dismiss();
                }
            });
        }
    }
    /**
     * The klitron, rooms and guest grids use the same adapter with ismain fixed at 0 and a
     * listener that ignores taps, so these modes only display the list.
     */
    private void showKlitronList(){
        HotelStaffSetAdapter adapter;
        // init recycler View
        adapter = new HotelStaffSetAdapter(getContext(), latchListItems,
                typeOfHotelList,
                0,
                new HotelStaffSetAdapter.RecyclerViewItemListener(){
                    @Override
                    public void onItemClicked(LatchListItem item) {

                    }
                });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Same read-only setup as showKlitronList, differing only in the mode passed to the adapter.
     */
    private void showRoomsList(){
        HotelStaffSetAdapter adapter;
        // init recycler View
        adapter = new HotelStaffSetAdapter(getContext(), latchListItems,
                typeOfHotelList,
                0,
                new HotelStaffSetAdapter.RecyclerViewItemListener(){
                    @Override
                    public void onItemClicked(LatchListItem item) {

                    }
                });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Renames one item through a text dialog prefilled with its current uName.
     */
    private void editName(LatchListItem item) {
        androidx.appcompat.app.AlertDialog.Builder builder
                = new androidx.appcompat.app.AlertDialog.Builder(MainSmartLockActivity.getInstance());

        final EditText edittext = new EditText(MainSmartLockActivity.getInstance());
        builder.setMessage(R.string.typenewname);
        builder.setTitle(R.string.app_name);
        builder.setView(edittext);

        edittext.setText(item.uName);

        builder.setPositiveButton(
                getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        String str = edittext.getText().toString();
                        // The local name changes at once; the grid is only rebuilt after the
                        // server update reports no exception.
                        item.uName = str;
                        AzureLib.getInstance().UpdateKlitronAdminGrpupNameByUser(item.klitronID, str, new AzureLib.CallBackCompleted() {
                            @Override
                            public void OnCompleted(Exception ex) {
                                if (ex==null)
                                    showStaffList();
                            }

                            @Override
                            public void onNotnetwork() {

                            }
                        });
                    }
                });

        // The negative button does nothing beyond the dialog's default dismissal.
        builder.setNegativeButton(
                getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {

                    }
                });
        builder.show();
    }

    /**
     * Passes the real ismain to the adapter, and taps open editName only for the main user. It is
     * called after loading, after the group merge and after a rename, each time building a new
     * adapter over the same list.
     */
    private void showStaffList(){
        HotelStaffSetAdapter adapter;
        // init recycler View
        adapter = new HotelStaffSetAdapter(getContext(), latchListItems,
                typeOfHotelList,
                ismain,
                new HotelStaffSetAdapter.RecyclerViewItemListener(){
                    @Override
                    public void onItemClicked(LatchListItem item) {
                        if (ismain==1)
                            editName(item);

                    }
                });
        recyclerView.setAdapter(adapter);
    }
    /**
     * Same read-only setup as showKlitronList, for guest mode.
     */
    private void showGuestList(){
        HotelStaffSetAdapter adapter;
        // init recycler View
        adapter = new HotelStaffSetAdapter(getContext(), latchListItems,
                typeOfHotelList,
                0,
                new HotelStaffSetAdapter.RecyclerViewItemListener(){
                    @Override
                    public void onItemClicked(LatchListItem item) {

                    }
                });
        recyclerView.setAdapter(adapter);
    }

    /**
     * Picks the group name before uploading: an existing group is saved at once, and a new one
     * asks for a name first.
     */
    private void save(AzureLib.CallbackCreateOrUpdateGroup callbackGroup){
        if (groupid!=null && groupid.length()>0)
            {
                // With a group id already set, the literal "aaa" is passed as the name without
                // asking the user.
                save("aaa", callbackGroup);
            }
            else {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(MainSmartLockActivity.getInstance());
                builder.setTitle("Group");
                builder.setMessage("Enter group name");
                final EditText input = new EditText(MainSmartLockActivity.getInstance());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
                input.setLayoutParams(lp);
                builder.setView(input);
                builder.setIcon(R.drawable.hotelsimple);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String m_Text = input.getText().toString();
                        // An empty name does nothing further, and callbackGroup is not called.
                        if (m_Text.length() > 0)
                            save(m_Text, callbackGroup);
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling closes the dialog and reports onCancel to the caller.
                        dialog.cancel();
                        callbackGroup.onCancel();
                    }
                });

                builder.show();

            }
    }
    /**
     * Uploads latchListItems as a group under the given name. With a null or empty list it returns
     * without calling callbackGroup, so the caller's navigation never happens.
     */
    private void save(String name,AzureLib.CallbackCreateOrUpdateGroup callbackGroup){
        if (latchListItems!=null)
        if (latchListItems.size()>0){

            ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.please_wait));
            progress.show();


            // groupid is passed as it stands, which is null or empty when a new group is being
            // created.
            AzureLib.getInstance().CreateOrUpdateGroup(vendorid, adminid,groupid,name, latchListItems, new AzureLib.CallbackCreateOrUpdateGroup() {
                @Override
                public void onSuccess() {
                    progress.dismiss();
                    callbackGroup.onSuccess();
                }

                @Override
                public void onCancel() {
                    // The upload's cancel is not passed on to callbackGroup; only the progress
                    // dialog closes.
                    progress.dismiss();
                }

                @Override
                public void onError() {
                    progress.dismiss();
                    callbackGroup.onError();
                }
            });
        }
    }

    /**
     * Uploads the current list as this user's hotel locks. If userid or the list is null or empty,
     * nothing runs and the callback is never called, so goBack stays on this screen.
     */
    private void saveStaff(AzureLib.CallbackHotelLocks callback){
        if (userid!=null)
        if (userid.length()>0)
        if (latchListItems!=null)
        if (latchListItems.size()>0){

            ProgressDialog progress = new ProgressDialog(getActivity());
            progress.setMessage(getString(R.string.please_wait));
            progress.show();


            AzureLib.getInstance().setHotelLocks(vendorid, userid, latchListItems, new AzureLib.CallbackHotelLocks() {
                @Override
                public void onSuccess() {
                    progress.dismiss();
                    callback.onSuccess();
                }

                @Override
                public void onError() {
                    progress.dismiss();
                    callback.onError();
                }
            });
        }
    }

    /**
     * Opens a popup calendar for choosing guest dates, with the current moment marked; day taps
     * are ignored.
     */
    public void showHotelGuestSelectDates(String vendor) {

        LayoutInflater li = getLayoutInflater();
        final View popupView = li.inflate(R.layout.hotelguestselectdatelayout, null);
        // Integer division runs first, so a 1080-pixel width gives 1080 / 100 = 10, then 10 * 90 =
        // 900.
        final int width = (MainSmartLockActivity.getWidth(MainSmartLockActivity.getInstance()) / 100) * 90;
        final int height = (MainSmartLockActivity.getHeight(MainSmartLockActivity.getInstance())/ 100) * 90;

        PopupWindow mPopupWindow = new PopupWindow(
                popupView, width, height);

        final Calendar calendar1 = Calendar.getInstance();

        hEventDays.add(new EventDay(calendar1, R.drawable.hotellist));

        final CalendarView calendarView=popupView.findViewById(R.id.calendarViewn);
        calendarView.setEvents(hEventDays);

        calendarView.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
            }
        });



        // The popup is sized to its content and closes on an outside tap or back press because it
        // is focusable.
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);

        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Centred in the window that holds the RecyclerView.
        mPopupWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
    }

    /**
     * Runs when the save button is tapped and decides, by mode, where the user goes next.
     */
    public void goBack()
    {
        switch (typeOfHotelList)
        {
            case guesttype: //1
                showHotelGuestSelectDates(vendorid);
                break;
            case stafftype: //2
                MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
                break;
            case roomstype: //3
                MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
                break;
            case klitrontype: //4
                MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
                break;
            case selectKlitronAdmin://5
                // A main user leaves at once; others choose between saving the group, leaving
                // without saving, or staying.
                if (ismain==1)
                    MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
                else {
                    // An empty title falls back to the app name inside the dialog method.
                    ShowDialogMessageSaveExitCancel("", "", new CallBackAnsSaveExitCancel() {
                        @Override
                        public void AnsSave() {
                            save(new AzureLib.CallbackCreateOrUpdateGroup() {
                                @Override
                                public void onSuccess() {
                                    // The groups screen opens only after a successful upload; a
                                    // cancel or an error leaves the user here.
                                    MainSmartLockActivity.getInstance().showHotelGroups(vendorid);
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onError() {

                                }
                            });

                        }

                        @Override
                        public void AnsExit() {
                            MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
                        }

                        @Override
                        public void AnsCancel() {

                        }
                    });


                }
                break;
            case staffsettings:
                // Both upload outcomes return to the admin screen, but when saveStaff skips the
                // upload no callback runs and the screen stays.
                saveStaff(new AzureLib.CallbackHotelLocks() {
                    @Override
                    public void onSuccess() {
                        MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
                    }

                    @Override
                    public void onError() {
                        MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
                    }
                });
                break;
        }
    }

    /**
     * The three answers of the Save/Exit/Cancel popup, matching its three image buttons.
     */
    public interface CallBackAnsSaveExitCancel {
        void AnsSave();
        void AnsExit();
        void AnsCancel();
    }

    /**
     * Shows a Save/Exit/Cancel popup over the activity's container and reports the tapped button
     * through the callback.
     */
    public void ShowDialogMessageSaveExitCancel(String title, String Message, CallBackAnsSaveExitCancel callBackAnsSaveExitCancel)
    {
        // A null or empty title is replaced by the app name.
        if (title==null) title=getString(R.string.app_name);
        if (title.length()==0) title=getString(R.string.app_name);
        final PopupWindow mPopupWindowSaveExitCancel = new PopupWindow(MainSmartLockActivity.getInstance());
        LayoutInflater layoutInflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View popupView = layoutInflater.inflate(R.layout.hotelsaveexitcancellayout, null);

        TextView messagetextview=popupView.findViewById(R.id.messagetextview);
        messagetextview.setText(Message);


        ImageButton imageButtonSaveAndExit=popupView.findViewById(R.id.imageButtonSaveAndExit);
        imageButtonSaveAndExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button closes the popup before calling back, so the popup is gone whatever
                // the callback then opens.
                mPopupWindowSaveExitCancel.dismiss();
                callBackAnsSaveExitCancel.AnsSave();
            }
        });
        ImageButton imageButtonExit=popupView.findViewById(R.id.imageButtonExit);
        imageButtonExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowSaveExitCancel.dismiss();
                callBackAnsSaveExitCancel.AnsExit();
            }
        });
        ImageButton imageButtonCancel=popupView.findViewById(R.id.imageButtonCancel);
        imageButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindowSaveExitCancel.dismiss();
                callBackAnsSaveExitCancel.AnsCancel();
            }
        });



        mPopupWindowSaveExitCancel.setContentView(popupView);
        mPopupWindowSaveExitCancel.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowSaveExitCancel.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindowSaveExitCancel.setOutsideTouchable(true);
        mPopupWindowSaveExitCancel.setFocusable(true);
        mPopupWindowSaveExitCancel.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindowSaveExitCancel.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);

    }


}
