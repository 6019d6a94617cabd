/*
 * Lists a vendor's hotel groups in a grid and lets the user manage each one through a popup menu,
 * with every server call going through the AzureLib singleton and every screen change through the
 * MainSmartLockActivity singleton. The vendor id travels in the fragment arguments, is read once
 * in onCreate and is then passed to each server query and navigation call. showData fetches the
 * groups and installs a fresh adapter whose click handler opens the menu. Each successful rename,
 * admin change or removal calls showData again, so the grid shows the server's state. A locked
 * group's edit buttons are disabled and their handlers also return early, so a locked group can
 * only be browsed.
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
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.HotelGroup;
import com.welbelix.klitron.classes.HotelStaff;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps no group list of its own; the grid's adapter is rebuilt from a fresh server list on every
 * showData call.
 */
public class HotelGroupsFragment extends Fragment {
    /**
     * Argument key under which newInstance stores the vendor id and onCreate reads it back.
     */
    private static final String ARG_PARAM1 = "Vendorid";
    /**
     * Vendor id used by every query and navigation from this screen; it stays null when the
     * fragment was created without arguments.
     */
    private String Vendorid;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Grid filled by showData; each reload replaces its adapter rather than updating items in
     * place.
     */
    private RecyclerView recyclerView;

    /**
     * Factory that puts the vendor id in the argument bundle, which the framework keeps and hands
     * back when it re-creates the fragment.
     */
    public static HotelGroupsFragment newInstance(String param1) {
        HotelGroupsFragment fragment = new HotelGroupsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Guards against a fragment built without newInstance, which has no argument bundle to
        // read.
        if (getArguments() != null) {
            Vendorid = getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view=inflater.inflate(R.layout.fragment_hotel_groups, container, false);
        recyclerView=(RecyclerView)view.findViewById(R.id.recyclerview);
        // Declares that the grid's own size does not depend on its content, so swapping in a new
        // adapter need not re-measure the RecyclerView itself.
        recyclerView.setHasFixedSize(true);

        // Column count comes from an integer resource, so it can be set per screen configuration
        // with resource qualifiers instead of in code.
        int col=MainSmartLockActivity.getInstance().getResources().getInteger(R.integer.numberofhotelstaffcolumn);
        layoutManager=new GridLayoutManager(getContext(),col);
        recyclerView.setLayoutManager(layoutManager);

        // The floating action button starts the add-group flow.
        FloatingActionButton readqr=(FloatingActionButton)view.findViewById(R.id.staffadd);
        readqr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addGroup();
            }
        });
        // Loading starts as soon as the view exists; the result arrives later in a callback that
        // sets the adapter on recyclerView, which must already be assigned above.
        showData();
        return view;
    }

    private void addGroup(){
        // Adding a group hands off to the lock-list screen in selectKlitronAdmin mode with empty
        // id strings and 0 for the main-group value, unlike the menu's lock-list button, which
        // passes the chosen group's admin id, cloud id and main-group value.
        MainSmartLockActivity.getInstance().showHotelKlitronListFragment(Vendorid,"","","",HotelKlitronListFragment.TypeOfHotelList.selectKlitronAdmin,0);

    }

    private void addGroupwithadmin(){
        final ProgressDialog dialog=new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();
        AzureLib.getInstance().getHotelStaff(Vendorid, new AzureLib.CallBackgetHotelStaff() {
            @Override
            public void OnGetVendorklitron(final List<HotelStaff> array) {
                dialog.dismiss();
                if(array.size()>0){
                    List<String> list=new ArrayList<>();
                    final List<HotelStaff> staff=new ArrayList<>();
                    for(HotelStaff member:array){
                        if (member.name==null)continue;
                        list.add(member.name+" ("+member.getFullName()+")");
                        staff.add(member);
                    }
                    final CharSequence[] items=list.toArray(new CharSequence[list.size()]);

                    AlertDialog.Builder builder = new AlertDialog.Builder( MainSmartLockActivity.getInstance());
                    builder.setTitle("Select User");
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int item) {
                            final HotelStaff member= staff.get(item);
                            if (member.isassignasgroupadmin==true)return;
                            MainSmartLockActivity.getInstance().showHotelKlitronListFragment(Vendorid,member.getUserID(),"","",HotelKlitronListFragment.TypeOfHotelList.selectKlitronAdmin,0);

                        }
                    });
                    builder.setCancelable(false);
                    builder.show();
                }
                else{
                   MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.youhavenotappointedemployees));
                }
            }

            @Override
            public void OnError(String response, Exception ex) {
                dialog.dismiss();
                MainSmartLockActivity.getInstance().showError(response, new MainSmartLockActivity.CallBackCloseMessage() {
                    @Override
                    public void OnClose() {

                    }
                });

            }
        });
    }

    /**
     * Builds a popup of actions for one group and shows it centred on the activity's container;
     * every action handler dismisses the popup first, so a second tap cannot run the same action
     * twice.
     */
    private void showHotelGroupmenu(final HotelGroup hotelGroup) {

        final PopupWindow popup;
        final ImageButton imageButtonchangeadmin;
        final ImageButton imageButtonremovegroup;
        final ImageButton imageButtonrenamegroup;
        popup = new PopupWindow( MainSmartLockActivity.getInstance());
        final View layout =  MainSmartLockActivity.getInstance().getLayoutInflater().inflate(R.layout.hotelgroupmenulayout, null);


        // The lock-list button stays enabled even for a locked group and opens the lock-list
        // screen scoped to this group.
        final ImageButton imageButtonlocklist=(ImageButton)layout.findViewById(R.id.imageButtonlocklist);
        imageButtonlocklist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                MainSmartLockActivity.getInstance().showHotelKlitronListFragment(Vendorid,hotelGroup.getAdminID(),hotelGroup.cloudid,"",HotelKlitronListFragment.TypeOfHotelList.selectKlitronAdmin,hotelGroup.maingroup);
            }
        });

        imageButtonrenamegroup=(ImageButton)layout.findViewById(R.id.imageButtonrenamegroup);
        imageButtonrenamegroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                // Repeats the locked check even though the button is disabled below, so the
                // handler refuses a locked group on its own.
                if (hotelGroup.isLock()==true)return;
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder( MainSmartLockActivity.getInstance());
                builder.setTitle("Group");
                builder.setMessage("Enter group name");

                final EditText input = new EditText( MainSmartLockActivity.getInstance());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT);
                input.setLayoutParams(lp);
                builder.setView(input);
                builder.setIcon(R.drawable.hotelsimple);
                // The field is prefilled with the current name so the user edits it rather than
                // retyping it.
                input.setText(hotelGroup.name);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        String name=input.getText().toString();
                        // An empty name is ignored without a message, and the dialog closes
                        // without contacting the server.
                        if (name.length()>0){
                            final ProgressDialog dialog2=new ProgressDialog(getActivity());
                            dialog2.setMessage(getString(R.string.please_wait));
                            dialog2.show();
                            AzureLib.getInstance().renameGroup(hotelGroup.cloudid, name, new AzureLib.CallbackrenameGroup() {
                                @Override
                                public void onSuccess() {
                                    dialog2.dismiss();
                                    // Reloading the whole list from the server is how the new name
                                    // reaches the grid; no local item is changed.
                                    showData();

                                }

                                @Override
                                public void onError() {
                                    dialog2.dismiss();
                                    MainSmartLockActivity.getInstance().showError("Error", new MainSmartLockActivity.CallBackCloseMessage() {
                                        @Override
                                        public void OnClose() {

                                        }
                                    });
                                }
                            });
                        }

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });


        final ImageButton imageButtonCancel=(ImageButton)layout.findViewById(R.id.imageButtonCancel);
        imageButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
            }
        });

        imageButtonchangeadmin=(ImageButton)layout.findViewById(R.id.imageButtonchangeadmin);
        imageButtonchangeadmin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                if (hotelGroup.isLock()==true)return;
                // Staff are fetched from the server each time this button is pressed, so the
                // selection list reflects current appointments.
                final ProgressDialog dialog=new ProgressDialog(getActivity());
                dialog.setMessage(getString(R.string.please_wait));
                dialog.show();
                AzureLib.getInstance().getHotelStaff(Vendorid, new AzureLib.CallBackgetHotelStaff() {
                    @Override
                    public void OnGetVendorklitron(final List<HotelStaff> array) {
                        dialog.dismiss();
                        if(array.size()>0){
                            List<String> list=new ArrayList<>();
                            final List<HotelStaff> staff=new ArrayList<>();
                            // Staff without a name are skipped, and items and staff are filled in
                            // step so that a dialog index picks the same member; for example,
                            // server staff [A named ann, B with null name, C named cy] give two
                            // items and staff [A, C], so tapping index 1 selects C.
                            for(HotelStaff member:array){
                                if (member.name==null)continue;
                                list.add(member.name+" ("+member.getFullName()+")");
                                staff.add(member);
                            }
                            final CharSequence[] items=list.toArray(new CharSequence[list.size()]);

                            AlertDialog.Builder builder = new AlertDialog.Builder( MainSmartLockActivity.getInstance());
                            builder.setTitle("Select User");
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int item) {
                                    final HotelStaff member= staff.get(item);
                                    // A member already flagged as group admin is ignored; the list
                                    // closes on the tap and no server call is made.
                                    if (member.isassignasgroupadmin==true)return;
                                    final ProgressDialog dialog2=new ProgressDialog(getActivity());
                                    dialog2.setMessage(getString(R.string.please_wait));
                                    dialog2.show();
                                    // The group is identified by its cloud id and the new admin by
                                    // the member's userid field.
                                    AzureLib.getInstance().changeAdminGroup(hotelGroup.cloudid, member.userid, new AzureLib.CallbackchangeAdminGroup() {
                                        @Override
                                        public void onSuccess() {
                                            dialog2.dismiss();
                                            // On success the list is reloaded so the grid shows
                                            // the new admin.
                                            showData();
                                        }

                                        @Override
                                        public void onError() {
                                            dialog2.dismiss();
                                            MainSmartLockActivity.getInstance().showError("Error", new MainSmartLockActivity.CallBackCloseMessage() {
                                                @Override
                                                public void OnClose() {

                                                }
                                            });

                                        }
                                    });
                                }
                            });
                            // Not cancelable by back or outside touch, so the list closes only
                            // through Cancel or by picking a member.
                            builder.setCancelable(false);
                            builder.show();
                        }
                    }
                    @Override
                    public void OnError(String response, Exception ex) {
                        dialog.dismiss();
                        MainSmartLockActivity.getInstance().showError("Error", new MainSmartLockActivity.CallBackCloseMessage() {
                            @Override
                            public void OnClose() {

                            }
                        });
                    }
                });


            }
        });


        imageButtonremovegroup=(ImageButton)layout.findViewById(R.id.imageButtonremovegroup);
        imageButtonremovegroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popup.dismiss();
                if (hotelGroup.isLock()==true)return;
                // The confirmation names the group by its full name so the user sees which one
                // will be removed.
                String str="Are you sure you want to remove group? (" + hotelGroup.getFullName() + ")";
                MainSmartLockActivity.getInstance().ShowDialogMessageYesNO("",str, new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
                    @Override
                    public void AnsYes() {
                        final ProgressDialog dialog=new ProgressDialog(getActivity());
                        dialog.setMessage(getString(R.string.please_wait));
                        dialog.show();
                        // Removal is sent only after a Yes answer; success reloads the list,
                        // failure shows a generic error.
                        AzureLib.getInstance().removeGroup(hotelGroup.cloudid, new AzureLib.CallbackdeleteGroup() {
                            @Override
                            public void onSuccess() {
                                dialog.dismiss();
                                showData();

                            }

                            @Override
                            public void onError() {
                                dialog.dismiss();
                                MainSmartLockActivity.getInstance().showError("Error", new MainSmartLockActivity.CallBackCloseMessage() {
                                    @Override
                                    public void OnClose() {

                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void AnsNo() {
                        popup.dismiss();
                    }
                });


            }
        });

        // Disabling happens after every listener is attached; the lock-list and cancel buttons
        // stay usable for a locked group.
        if (hotelGroup.isLock()==true){
            imageButtonremovegroup.setEnabled(false);
            imageButtonchangeadmin.setEnabled(false);
            imageButtonrenamegroup.setEnabled(false);
        }

        popup.setContentView(layout);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Outside-touchable plus focusable lets a touch outside the popup or the back key close
        // it; the empty background drawable is what outside-touch dismissal relies on.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation( MainSmartLockActivity.getInstance().container , Gravity.CENTER, 0, 0);
    }

    /**
     * Shows a wait dialog, fetches all groups of the vendor and, on success, replaces the grid's
     * adapter with one built from the new list; on failure the previous adapter, if any, stays in
     * place.
     */
    private void showData(){
        final ProgressDialog dialog=new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();
        AzureLib.getInstance().getGroupByVendoridID(Vendorid, new AzureLib.CallBackHotelGroup() {
            @Override
            public void OnGetVendorklitron( List<HotelGroup> array) {
                dialog.dismiss();
                HotelGroupAdapter adapter = new HotelGroupAdapter(getContext(), array, new HotelGroupAdapter.RecyclerViewItemListener() {
                    @Override
                    public void onItemClicked(HotelGroup hotelGroup) {
                        // Groups without a cloud id do nothing on click; unlocked groups open the
                        // action menu, while locked ones open their locks screen only when
                        // maingroup is 1, and any other value does nothing.
                        if (hotelGroup.cloudid!=null){
                            if (hotelGroup.isLock()==false)
                                showHotelGroupmenu(hotelGroup);
                            else{
                                if (hotelGroup.maingroup==1)
                                    MainSmartLockActivity.getInstance().showGroupKltronsHotel(hotelGroup.cloudid, hotelGroup.name);
                            }
                        }

                    }
                });
                recyclerView.setAdapter(adapter);
            }
            @Override
            public void OnError(String response, Exception ex) {
                dialog.dismiss();
                MainSmartLockActivity.getInstance().showError("Error", new MainSmartLockActivity.CallBackCloseMessage() {
                    @Override
                    public void OnClose() {

                    }
                });
            }
        });
    }

    public void goBack() {
        // Back navigation returns to the hotel admin screen for the same vendor.
        MainSmartLockActivity.getInstance().showHotelAdmin(Vendorid);
    }
}
