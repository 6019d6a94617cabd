/*
 * Shows the staff of one vendor in a grid and changes what a tap on a staff card does according to
 * the list mode passed in the arguments. newInstance packs the vendor id, group id and mode into a
 * Bundle, onCreate unpacks them, and onCreateView sets the header for the mode, builds the grid
 * and calls loadData. loadData fetches the staff through AzureLib and installs a HotelStaffAdapter
 * whose click listener routes by mode to the staff tools, group admin assignment or the per-staff
 * settings list. The add button and the edit tool both go through addUser, whose dialog feeds
 * adduser, and a successful save or delete calls loadData again to rebuild the list.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.HotelStaff;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link HotelPersonStaffFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HotelPersonStaffFragment extends Fragment {
    /**
     * Selects the screen's behaviour; newInstance and onCreate translate it to and from the
     * integers 0 to 4 under the "type" key, so a new constant needs a matching case in both
     * switches.
     */
    public enum TypeOfHotelStaffList {staffManagment,staffSelectOne,staffSelectMany,staffAddGroupAdmin,staffSettings}
    /**
     * Argument keys: the first holds the vendor id and the second the group id, as onCreate reads
     * them back.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private TypeOfHotelStaffList typeOfHotelStaffList;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Vendor whose staff is listed; used to fetch the list, stamped on saved staff records and
     * passed to each screen this fragment opens.
     */
    private String vendorid;
    /**
     * Group that a tapped staff member becomes admin of in staffAddGroupAdmin mode; when null or
     * empty, that mode opens the klitron list in selectKlitronAdmin mode instead.
     */
    private String groupid;
    private String mParam1;
    private String mParam2;

    /**
     * Stores the mode as an integer rather than as the enum. For example, staffAddGroupAdmin is
     * saved as 3, and onCreate's case 3 turns it back into staffAddGroupAdmin. A null mode throws
     * when the switch reads it.
     */
    public static HotelPersonStaffFragment newInstance(String param1, String param2, TypeOfHotelStaffList typeOfHotelStaff) {
        HotelPersonStaffFragment fragment = new HotelPersonStaffFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        switch (typeOfHotelStaff){
            case staffManagment:
                args.putInt("type",0);
                break;
            case staffSelectMany:
                args.putInt("type",2);
                break;
            case staffSelectOne:
                args.putInt("type",1);
                break;
            case staffAddGroupAdmin:
                args.putInt("type",3);
                break;
            case staffSettings:
                args.putInt("type",4);
                break;
        }
        fragment.setArguments(args);
        return fragment;
    }
    public HotelPersonStaffFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has to be built through newInstance: without arguments the ids and the mode
        // stay null, and onCreateView switches on the mode.
        if (getArguments() != null) {
            vendorid  = getArguments().getString(ARG_PARAM1);
            groupid = getArguments().getString(ARG_PARAM2);
            // getInt returns 0 when the key is absent, so arguments without a "type" entry fall
            // into staffManagment.
            int t = getArguments().getInt("type");
            switch (t){
                case 0:
                    typeOfHotelStaffList = TypeOfHotelStaffList.staffManagment;
                    break;
                case 1:
                    typeOfHotelStaffList = TypeOfHotelStaffList.staffSelectOne;
                    break;
                case 2:
                    typeOfHotelStaffList = TypeOfHotelStaffList.staffSelectMany;
                    break;
                case 3:
                    typeOfHotelStaffList = TypeOfHotelStaffList.staffAddGroupAdmin;
                    break;
                case 4:
                    typeOfHotelStaffList = TypeOfHotelStaffList.staffSettings;
                    break;
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hotel_person_staff, container, false);
        TextView textViewTittle = (TextView)view.findViewById(R.id.textViewTitle);
        TextView textViewDesc = view.findViewById(R.id.textViewDesc);
        // Only the group admin and settings modes show the description line. The two select modes
        // keep the title from the layout, and management replaces it with the staff title.
        switch (typeOfHotelStaffList){
            case staffSelectOne:
                textViewDesc.setVisibility(View.GONE);
                break;
            case staffSelectMany:
                textViewDesc.setVisibility(View.GONE);
                break;
            case staffManagment:
                textViewDesc.setVisibility(View.GONE);
                textViewTittle.setText(R.string.staff);
                break;
            case staffAddGroupAdmin:
                textViewTittle.setText(R.string.adminofgroup);
                textViewDesc.setText(R.string.selectoneStaff);
                textViewDesc.setVisibility(View.VISIBLE);
                break;
            case staffSettings:
                textViewTittle.setText(R.string.staffSettings);
                textViewDesc.setText(R.string.selectoneStaff);
                textViewDesc.setVisibility(View.VISIBLE);
                break;

        }
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        // The add button opens the staff dialog in create mode whatever the list mode is.
        FloatingActionButton btnadd = view.findViewById(R.id.staffadd);
        btnadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addUser(null);
            }
        });
        // The column count comes from an integer resource read through the activity singleton, so
        // it can vary with resource qualifiers.
        Resources r =  MainSmartLockActivity.getInstance().getResources();
        int column = r.getInteger(R.integer.numberofhotelstaffcolumn);
        layoutManager = new GridLayoutManager(getContext(),column);
        recyclerView.setLayoutManager(layoutManager);
        // Data is requested as soon as the view exists; the adapter itself is attached later, in
        // the loadData callback.
        loadData();
        return view;
    }

    /**
     * Shows a wait dialog, fetches the vendor's staff and installs a new adapter each time, so
     * calling it after a save or delete rebuilds the whole grid. On error only the dialog is
     * dismissed and the current adapter stays as it was.
     */
    private void loadData(){
        final ProgressDialog progressDialog =  new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        AzureLib.getInstance().getHotelStaff(vendorid, new AzureLib.CallBackgetHotelStaff() {
            @Override
            public void OnGetVendorklitron(List<HotelStaff> staffs) {
                progressDialog.dismiss();
                HotelStaffAdapter mediaAdapter = new HotelStaffAdapter(getContext(), staffs,new HotelStaffAdapter.RecyclerViewItemListener(){
                    @Override
                    public void onItemClicked(HotelStaff item) {
                        // Taps in staffSelectOne and staffSelectMany match no case here and do
                        // nothing.
                        switch (typeOfHotelStaffList){
                            case staffManagment:
                                 managStaff(item);
                                break;
                            case staffAddGroupAdmin:
                               // Staff who are already group admins are ignored in this mode.
                               if (!item.isassignasgroupadmin) {
                                   if (groupid != null && groupid.length() > 0) {
                                       // The dialog from the load is shown again and dismissed by
                                       // the changeAdminGroup callback. Navigation to the group
                                       // list starts once that call succeeds.
                                       progressDialog.show();
                                       AzureLib.getInstance().changeAdminGroup(groupid, item.userid, new AzureLib.CallbackchangeAdminGroup() {
                                           @Override
                                           public void onSuccess() {
                                               progressDialog.dismiss();
                                               MainSmartLockActivity.getInstance().showHotelGroups(vendorid);
                                           }

                                           @Override
                                           public void onError() {
                                               progressDialog.dismiss();
                                               MainSmartLockActivity.getInstance().showMessageOk("", "Error!");
                                           }
                                       });
                                   } else {
                                       // With no group id, the chosen staff member's id is handed
                                       // to the klitron list in selectKlitronAdmin mode.
                                       MainSmartLockActivity.getInstance().showHotelKlitronListFragment(vendorid, item.getUserID(), "","",HotelKlitronListFragment.TypeOfHotelList.selectKlitronAdmin,0);
                                   }
                               }
                                break;
                            case staffSettings:
                                // Passes the staff id as both the second and the fourth argument;
                                // the list button in managStaff's tools makes the same call.
                                String staffuid = item.getUserID();
                                MainSmartLockActivity.getInstance().showHotelKlitronListFragment(vendorid, item.getUserID(), "",staffuid,HotelKlitronListFragment.TypeOfHotelList.staffsettings,0);
                                break;
                        }
                   }

                });
                recyclerView.setAdapter(mediaAdapter);
            }

            @Override
            public void OnError(String Error,Exception err) {
                progressDialog.dismiss();

            }
        });

    }

    /**
     * Opens the activity's staff tools for this vendor. The callback receives the id of the tapped
     * tool button and maps delete, edit and the staff list to their actions. Each action works on
     * the captured hotelStaff, the member that was tapped.
     */
    private void managStaff(final HotelStaff hotelStaff){
        final boolean isassignasgroupadmin = hotelStaff.isassignasgroupadmin;
        MainSmartLockActivity.getInstance().showHotelStaffTools(vendorid, new MainSmartLockActivity.CallbackshowHotelStaffTools() {
            @Override
            public void inselect(int id) {
                switch (id){
                    case R.id.imageButtonstaffdelete:
                        deleteStaff(hotelStaff);
                        break;
                    case R.id.imageButtonstaffedit:
                        addUser(hotelStaff);
                        break;
                    case R.id.imageButtonuserstafflist:
                        MainSmartLockActivity.getInstance().showHotelKlitronListFragment(vendorid, hotelStaff.getUserID(), "",hotelStaff.getUserID(),HotelKlitronListFragment.TypeOfHotelList.staffsettings,0);
                        break;
                }
            }
        });
    }

    /**
     * Navigates to the admin screen of the same vendor.
     */
    public void goBack() {
        MainSmartLockActivity.getInstance().showHotelAdmin(vendorid);
    }

    /**
     * Group admins cannot be removed from here: for them nothing happens, not even the question.
     * Others are removed only after a Yes. A successful delete reloads the list, and a failed one
     * only closes the wait dialog.
     */
    private void deleteStaff(final HotelStaff hotelStaff) {
        if (!hotelStaff.isassignasgroupadmin) {
            MainSmartLockActivity.getInstance().showMessageYesNo("", getString(R.string.doyoureallywanttoremove), new MainSmartLockActivity.CallBackAnsYesNo() {
                @Override
                public void AnsYes() {
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                    progressDialog.show();
                    AzureLib.getInstance().deleteHotelStaff(hotelStaff, new AzureLib.CallbacksetHotelStaff() {
                        @Override
                        public void onSuccess() {
                            progressDialog.dismiss();
                            loadData();
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                        }
                    });

                }

                @Override
                public void AnsNo() {
                }
            });
        }
    }

    /**
     * Builds one dialog for both creating (item null) and editing (item given). In edit mode the
     * first layout is hidden and the name is prefilled. The email sent on OK then comes from
     * item.getUserEmail() instead of the email field.
     */
    private void addUser(final HotelStaff item) {
        LayoutInflater li = LayoutInflater.from(getActivity());
        View promptsView = li.inflate(R.layout.getusernameandtitle, null);
        LinearLayout firstlayout = promptsView.findViewById(R.id.firstlayout);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        final TextView textView1 = (TextView) promptsView.findViewById(R.id.textView1);
        TextView textView2 = promptsView.findViewById(R.id.textViewUpassword);
        // The second label is reused for the staff title, and its field is switched to plain text
        // input.
        textView2.setText(R.string.stafftitle);
        final EditText editTextUEmail = (EditText) promptsView.findViewById(R.id.editTextUEmail);
        final EditText editTexttitle = (EditText) promptsView.findViewById(R.id.editTexttitle);
        editTexttitle.setInputType(InputType.TYPE_CLASS_TEXT);
        final CheckBox checkBoxUserGetEmail = promptsView.findViewById(R.id.checkBoxUserGetEmail);
        LinearLayout secodlayout = promptsView.findViewById(R.id.secodlayout);
        secodlayout.setVisibility(View.VISIBLE);
        LinearLayout thirdlayout = promptsView.findViewById(R.id.thirdlayout);
         thirdlayout.setVisibility(View.GONE);
        if (item!=null){
            firstlayout.setVisibility(View.GONE);
            editTexttitle.setText(item.name);
        }
        // Because it is not cancelable, the dialog closes only through OK or Cancel, not through
        // back or an outside tap.
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                String staffname = editTexttitle.getText().toString();
                                if (item == null) {
                                    String email = editTextUEmail.getText().toString();
                                    // A new record starts with an empty cloud id and commanddelete
                                    // 0; adduser fills in its userid and vendorid after the email
                                    // lookup.
                                    final HotelStaff hotelStaff = new HotelStaff(vendorid);
                                    hotelStaff.cloudid = "";
                                    hotelStaff.commanddelete = 0;
                                    hotelStaff.name = staffname;
                                    adduser(email, staffname, hotelStaff);
                                } else {
                                    // Editing changes the passed object in place, so the adapter's
                                    // list item carries the new name even before the save
                                    // finishes.
                                    item.commanddelete = 0;
                                    item.name = staffname;
                                    adduser( item.getUserEmail(), staffname, item);

                                }
                            }
                        });
        alertDialogBuilder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Works in two steps: the email is resolved to an account id, then the staff record is saved
     * under that id. For example, an email with no account yields an empty id and shows "User not
     * found!" without saving. A network failure or lookup error only closes the wait dialog.
     */
    private void adduser(String email, String name, final HotelStaff hotelStaff) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
        progressDialog.show();
        AzureLib.getInstance().getaccountID(email, new AzureLib.CallBackRegisterUser() {
            @Override
            public void onNotnetwork() {
                progressDialog.dismiss();
            }

            @Override
            public void OnGetKey(String UserID) {
                progressDialog.dismiss();
                // A null or empty id means no account was found, so nothing is saved.
                if (UserID != null && UserID.length() > 0) {
                    hotelStaff.userid = UserID;
                    hotelStaff.vendorid = vendorid;
                    // A second wait dialog covers the save because the lookup dialog was just
                    // dismissed; this local shadows the outer one.
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                    progressDialog.show();
                    AzureLib.getInstance().setHotelStaff(hotelStaff, new AzureLib.CallbacksetHotelStaff() {
                        @Override
                        public void onSuccess() {
                            progressDialog.dismiss();
                            loadData();
                        }
                        @Override
                        public void onError() {
                            progressDialog.dismiss();
                        }
                    });
                } else {
                    MainSmartLockActivity.getInstance().showMessageOk("", "User not found!");
                }
            }

            @Override
            public void onGetError(String Error) {
                progressDialog.dismiss();

            }
        });

    }
}
