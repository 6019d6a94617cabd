/*
 * Shows the list of e-mail receivers for one lock id stored on the server, and lets an admin add
 * or remove receivers. onCreate works out that id from the fragment arguments, a buffered admin id
 * or the local latches database, and may also pick up a group from Application. onCreateView wires
 * the buttons and decides which controls are visible. downloaddata fetches the list through
 * AzureLib, rebuilds data and the adapter, and turns on tap-to-select; onChangeSelectCheckBox
 * shows the delete button while any row is selected. Delete and add-self reload the list on every
 * outcome, and the OK add reloads only on success, so the screen shows the server's list rather
 * than a local edit.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.emailReceiver;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lib.NetworkUtil;
import com.welbelix.lib.emailutils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the resolved lock id, its local latch row or group, and the current receiver list. These
 * are shared by the button handlers, the list adapter and the reload callbacks.
 */
public class fragmentemailreceivers extends Fragment {
    /**
     * Lock id passed to getEmailList and InsertUsertEmailReceiver; onCreateView only starts a
     * download when it is non-empty.
     */
    String klitronid="";
    /**
     * Row in the local latches database. Values above -1 load that row in onCreate, -2 lets a
     * buffered admin id replace klitronid, and goBack routes -1 by GroupID instead of reopening a
     * row.
     */
    private long RowID;
    private String GroupDetailID;
    private String GroupID;

    /**
     * Set only when RowID found a row; its isAdmin() result, together with klitronGroups, gates
     * the edit controls and tap-to-select.
     */
    private LatchListItem LatchItem=null;
    private KlitronGroups klitronGroups=null;
    Button deletebutton;
    /**
     * Replaced with a new list by each successful downloaddata rather than edited in place; each
     * entry's selected flag drives the delete button.
     */
    private List<emailReceiver> data;
    private ListView usersEmaillistView;
    private Button addbutton;
    private Boolean isAdmin=false;

    String kname;

    /**
     * Reference to this fragment for code inside anonymous callbacks, where this means the
     * callback; downloaddata passes it to the adapter.
     */
    fragmentemailreceivers instance;

    /**
     * Packs the five values under the keys that onCreate reads back: klitronid, rowID,
     * GroupDetailID, groupid and kname.
     */
    public static fragmentemailreceivers newInstance( String klitronid,long rowid,String groupdetailid,String groupid,String kname) {
        fragmentemailreceivers fragment = new fragmentemailreceivers();
        Bundle args = new Bundle();
        args.putString("klitronid", klitronid);
        fragment.setArguments(args);
        args.putLong("rowID", rowid);
        args.putString("GroupDetailID", groupdetailid);
        args.putString("groupid",groupid);
        args.putString("kname",kname);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            klitronid= getArguments().getString("klitronid");
            RowID= getArguments().getLong("rowID");
            GroupDetailID= getArguments().getString("GroupDetailID","");
            GroupID= getArguments().getString("groupid","");
            kname= getArguments().getString("kname","");

            // With -2 and a non-empty buffered admin id, that id wins over the argument; for
            // example, argument "" and buffer "K7" give klitronid "K7".
            if (RowID==-2)
            {
                if (Application.bufferGet("adminklitronid").length()>0)
                    klitronid=Application.bufferGet("adminklitronid");
            }

        }

        instance=this;
        // A real row id: the stored latch overrides both the id and the display name. If no row is
        // found, the argument values stay.
        if (RowID>-1)
        {

            LatchesDataSource latchesDataSource=new LatchesDataSource(MainSmartLockActivity.getInstance());
            latchesDataSource.open();
            LatchItem=latchesDataSource.getLatchbyID(RowID);
            latchesDataSource.close();
            if (LatchItem != null) {
                klitronid = LatchItem.klitronID;
                kname=LatchItem.uName;
            }

        }

        // Group lookup happens only for a non-empty group id; a missing group leaves klitronGroups
        // null.
        if (GroupID!=null && GroupID.length()>0)
            klitronGroups= Application.getKlitronGroups(GroupID);


        // Neither a latch row nor a group means there is nothing to edit, so the activity switches
        // back to the doors list. For example, RowID -1 with GroupID "" lands here.
        if (klitronGroups==null && LatchItem==null )
        {
            MainSmartLockActivity.getInstance().showDoorsFragment();
        }


    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view= inflater.inflate(R.layout.fragment_item_listemailreceivers, container, false);

         // First visibility pass for the add/remove row; the block after the download call
         // overrides it.
         LinearLayout LayoutAddRemoveUserEmail= view.findViewById(R.id.LayoutAddRemoveUserEmail);
        if (Application.isLogined() && Application.isLoginedAsAdmin())
            LayoutAddRemoveUserEmail.setVisibility(View.VISIBLE);
        else
            LayoutAddRemoveUserEmail.setVisibility(View.GONE);



        Button backbutton= view.findViewById(R.id.backbutton);
        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Returns to the admin edit screen for this lock with empty group detail and group
                // ids, unlike goBack, which passes them on.
                MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(klitronid,
                        "",  "", kname) ;
            }
        });


        deletebutton=(Button)view.findViewById(R.id.imageButtonAddUserRemoveEmail);
        // Hidden until onChangeSelectCheckBox sees a selected row.
        deletebutton.setVisibility(View.INVISIBLE);
        deletebutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (data.size()>0)
                {
                    // Iterates a copy because each delete callback calls downloaddata, which can
                    // replace data with a freshly parsed list before the loop ends. The copy keeps
                    // the loop on the rows the user selected.
                    List<emailReceiver> bufer = new ArrayList<emailReceiver>(data);
                    for (int i=0;i<bufer.size();i++)
                    {
                        emailReceiver u=bufer.get(i);
                        if (u.selected)
                        {
                            // One server call per selected row, and every outcome reloads, so
                            // three selected rows mean three deletes and three reloads.
                            AzureLib.getInstance().deleteEmailReceiver(u.id, new AzureLib.CallBackExecCompleted() {
                                                @Override
                                                public void onNotnetwork() {
                                                    downloaddata();
                                                }

                                                @Override
                                                public void OnError(Exception exception) {
                                                    downloaddata();
                                                }
                                                @Override
                                                public void OnCompleted() {
                                                    downloaddata();
                                                }

                                            }
                            );
                        }
                    }
                }
            }
        });

        usersEmaillistView=(ListView)view.findViewById(R.id.UsersEmaillistView);

        addbutton=(Button)view.findViewById(R.id.imageButtonAddFob);
        // Shown here only when the buffered admin id equals this lock id; the visibility block
        // further down can still change it.
        addbutton.setVisibility(View.GONE);

        if (Application.bufferGet("adminklitronid").length()>0 && Application.bufferGet("adminklitronid").equals(klitronid))
            addbutton.setVisibility(View.VISIBLE);

        addbutton.setOnClickListener( new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {


                                              LayoutInflater layoutinflater= LayoutInflater.from(getContext());
                                              // Reuses the credential layout as an e-mail prompt,
                                              // with its checkbox and second section hidden.
                                              View getuser=layoutinflater.inflate(R.layout.getusercredencial,null);
                                              AlertDialog.Builder alertbuilder=new AlertDialog.Builder(getContext());
                                              alertbuilder.setView(getuser);


                                              TextView uname=(TextView)   getuser.findViewById(R.id.textView1);
                                              uname.setText("Users");


                                              EditText useremail=(EditText) getuser.findViewById(R.id.editTextUEmail);
                                              CheckBox usergetemail=(CheckBox)getuser.findViewById(R.id.checkBoxUserGetEmail);
                                              usergetemail.setVisibility(View.GONE);

                                              LinearLayout secodlayot=(LinearLayout) getuser.findViewById(R.id.secodlayout);
                                              secodlayot.setVisibility(View.GONE);

                                              alertbuilder.setCancelable(false).
                                                      setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                                  public void onClick(DialogInterface dialog, int id) {
                                                                      String Umail=useremail.getText().toString();
                                                                      boolean isGet=usergetemail.isChecked();

                                                                      // Nothing is sent for an empty lock id or an address
                                                                      // that emailutils rejects; the dialog simply closes.
                                                                      if (klitronid!=null && klitronid.length()>0 && (emailutils.isemailvalid(Umail))) {

                                                                          final ProgressDialog pd = new ProgressDialog(getActivity());
                                                                          pd.setMessage(getString(R.string.please_wait));
                                                                          pd.show();

                                                                          // On success the user sees a confirmation message and
                                                                          // the list reloads. The progress dialog is dismissed on
                                                                          // every outcome.
                                                                          AzureLib.getInstance().InsertUsertEmailReceiver
                                                                                  (klitronid,Umail,
                                                                                          new AzureLib.CallBackRegisterUser() {
                                                                                              // The no-network and error paths skip the reload, so
                                                                                              // the list stays as it was.
                                                                                              @Override
                                                                                              public void onNotnetwork() {
                                                                                                  pd.dismiss();
                                                                                              }

                                                                                              @Override
                                                                                              public void onGetError(String errormsg) {
                                                                                                  pd.dismiss();
                                                                                              }

                                                                                              @Override
                                                                                              public void OnGetKey(String katolicid) {
                                                                                                  MainSmartLockActivity.getInstance().showMessageOk("","User '" + Umail + "' added! ");
                                                                                                  pd.dismiss();
                                                                                                  downloaddata();
                                                                                              }
                                                                                          });

                                                                      }
                                                                  }
                                                              }
                                                      );


                                              alertbuilder.setNegativeButton(R.string.cancel,
                                                      new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog, int id) {
                                                              dialog.cancel();
                                                          }
                                                      });

                                              alertbuilder.setNeutralButton(R.string.me,
                                                      new DialogInterface.OnClickListener() {
                                                          public void onClick(DialogInterface dialog, int id) {

                                                              // adds the logged-in user as receiver
                                                              String Umail=Application.getUsername();
                                                              boolean isGet=usergetemail.isChecked();

                                                              // Same guard as the OK button, but applied to the
                                                              // logged-in username, so a username that is not a
                                                              // valid address adds nothing.
                                                              if (klitronid!=null && klitronid.length()>0 && (emailutils.isemailvalid(Umail))) {

                                                                  final ProgressDialog pd = new ProgressDialog(getActivity());
                                                                  pd.setMessage(getString(R.string.please_wait));
                                                                  pd.show();

                                                                  String klitronname="";
                                                                  LatchesDataSource latchesDataSource=new LatchesDataSource(getActivity());
                                                                  latchesDataSource.open();
                                                                  LatchListItem latchListItem=latchesDataSource.getLatchbyLatchID(klitronid);
                                                                  if (latchListItem!=null)
                                                                  klitronname=latchListItem.uName;
                                                                  latchesDataSource.close();

                                                                  // Unlike the OK path, every outcome here reloads the
                                                                  // list, and no confirmation is shown.
                                                                  AzureLib.getInstance().InsertUsertEmailReceiver
                                                                          (klitronid,Umail,
                                                                                  new AzureLib.CallBackRegisterUser() {
                                                                                      @Override
                                                                                      public void onNotnetwork() {
                                                                                          pd.dismiss();
                                                                                          downloaddata();
                                                                                      }

                                                                                      @Override
                                                                                      public void onGetError(String errormsg) {
                                                                                         pd.dismiss();
                                                                                         downloaddata();
                                                                                      }

                                                                                      @Override
                                                                                      public void OnGetKey(String katolicid) {

                                                                                          pd.dismiss();
                                                                                          downloaddata();
                                                                                      }
                                                                                  });

                                                              }
                                                          }
                                                      });
                                              alertbuilder.show();
                                          }
                                      }
        );

        // A download needs a lock id; with an empty id the list stays empty.
        if (klitronid.length()>0)
        downloaddata();

        if (kname!=null && kname.length()>0) {
            MainSmartLockActivity.getInstance().setTitle(kname);
        }

        // Final visibility decision, overriding the earlier passes. With no admin latch and no
        // group, every edit control is hidden. Otherwise a logged-in user gets the add button and
        // row and isAdmin is set, and anyone else gets them hidden. For example, GroupID "G1"
        // while logged in shows the add button even if the buffered admin id did not match. Delete
        // is not shown here; it waits for a selection.
        if ((LatchItem==null || !LatchItem.isAdmin()) && (GroupID==null || GroupID.length()<=0))
        {
            deletebutton.setVisibility(View.INVISIBLE);
            addbutton.setVisibility(View.INVISIBLE);
            LayoutAddRemoveUserEmail.setVisibility(View.GONE);
        }
        else
        if (Application.isLogined())
                {
                    addbutton.setVisibility(View.VISIBLE);
                    LayoutAddRemoveUserEmail.setVisibility(View.VISIBLE);
                    isAdmin=true;

                }
                else
        {
            deletebutton.setVisibility(View.INVISIBLE);
            addbutton.setVisibility(View.INVISIBLE);
            LayoutAddRemoveUserEmail.setVisibility(View.GONE);
        }


        // A connectivity status of 0 counts as offline and dims the add and delete buttons; this
        // check runs once each time the view is built.
        boolean isnetworkready= NetworkUtil.getConnectivityStatus(getActivity())!=0;
        setNetwork(isnetworkready);

        return view;
    }



    /**
     * Fetches the receiver list for klitronid and rebuilds data, the adapter and the tap handler
     * from the reply. The first isAdded check keeps getActivity and getString from running while
     * the fragment is detached.
     */
    private void downloaddata()
    {
        if (!isAdded()) return;
        final ProgressDialog pd=new ProgressDialog(getActivity());
        pd.setMessage(getString(R.string.please_wait));
        pd.show();

        AzureLib.getInstance().getEmailList(klitronid, new AzureLib.CallBackJsonArray() {
            @Override
            public void OnGetJson(JsonArray jsonArray) {
                pd.dismiss();
                // The fragment may have been detached while the request was pending. The progress
                // dialog is closed before this check so it never stays on screen.
                if (!isAdded()) return;

                // A non-empty reply hides delete because the rows are rebuilt; an empty reply
                // leaves its visibility as it was.
                if (jsonArray.size()>0)
                deletebutton.setVisibility(View.INVISIBLE);

                data = new ArrayList<emailReceiver>();

                if (jsonArray.size() > 0) {
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each element must be an object with string fields "newemail" and "id".
                        // Gson returns null for a missing field, and getAsString would then throw.
                        JsonObject jsonObject = jsonArray.get(i).getAsJsonObject();
                        if (jsonObject != null) {
                            emailReceiver user = new emailReceiver();
                            user.email = jsonObject.get("newemail").getAsString();
                            user.id = jsonObject.get("id").getAsString();

                            data.add(user);
                        }
                    }
                }

                // A new adapter over the new list replaces the old one; it receives instance, the
                // latch and the group.
                userEmailReseiverAdapter adapter=new userEmailReseiverAdapter(getActivity(),
                        R.layout.useremailreceiveradapter, instance, data, LatchItem,klitronGroups);
                usersEmaillistView.setAdapter(adapter);
                usersEmaillistView.setClickable(true);

                // Tap-to-select is enabled only for a logged-in user with an admin latch or a
                // group, matching the conditions for the edit controls in onCreateView.
                if (Application.isLogined() && ((LatchItem!=null &&  LatchItem.isAdmin()) ||  klitronGroups!=null))
                {
                    usersEmaillistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View listItem, int pos, long id) {

                            emailReceiver userEmailReceiver = data.get(pos);
                            // Toggles the selection, so two taps on the same row leave it
                            // unselected.
                            userEmailReceiver.selected = !userEmailReceiver.selected;

                            ImageView selectview=(ImageView) listItem.findViewById(R.id.imageVieweIcon);
                            if (userEmailReceiver.selected)
                            {
                                if (selectview!=null)
                                {
                                    // View.setForeground exists from API 23. Older versions show
                                    // the check mark by replacing the image drawable instead.
                                    if (Build.VERSION.SDK_INT >= 23 ) {
                                        selectview.setForeground(getContext().getDrawable(R.drawable.checksmalldcl));
                                    }
                                    else
                                    {
                                        selectview.setImageDrawable(getContext().getDrawable(R.drawable.checksmalldcl));
                                    }
                                }
                            }
                            else
                            {
                                if (Build.VERSION.SDK_INT >= 23) {
                                    selectview.setForeground(null);
                                }
                                else
                                {
                                    selectview.setImageDrawable(null);
                                }
                            }

                            // Recomputes delete-button visibility after every toggle.
                            onChangeSelectCheckBox();

                        }
                    });
                }
                }


            @Override
            public void onGetError(String errormsg, Exception exception) {
                // Errors and no-network only close the progress dialog; data and the adapter keep
                // the previous load.
                pd.dismiss();
            }

            @Override
            public void onNotnetwork() {
                pd.dismiss();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Shows delete when at least one entry in data is selected and hides it otherwise; for
     * example, one of five selected shows it. Relies on downloaddata having already set data.
     */
    private void onChangeSelectCheckBox()
    {
        boolean isselected=false;
        if (data.size() > 0) {
            for (int i = 0; i < data.size(); i++) {
                emailReceiver u=data.get(i);
                if (u.selected) {
                    isselected = true;
                }
            }
        }

        if (isselected)
            deletebutton.setVisibility(View.VISIBLE);
        else
            deletebutton.setVisibility(View.INVISIBLE);
    }

    /**
     * Routes back by how the screen was opened. RowID -1 goes to the group admin screen when
     * GroupID is set, and to edit screen -2 otherwise. Any other RowID, -2 included, reopens the
     * edit screen for that row id.
     */
    public void goBack() {

        if (RowID==-1)
        {
            if (GroupID!=null && GroupID.length()!=0)
            {

                MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(klitronid,
                        GroupDetailID,  GroupID, kname);
            }
            else
            {
                MainSmartLockActivity.getInstance().showEditKlitronFragment(-2L);
            }
        }
        else
        MainSmartLockActivity.getInstance().showEditKlitronFragment(RowID);

    }


    /**
     * Enables and dims both buttons together, with alpha 1.0 when online and 0.5 when offline.
     * Needs the buttons created in onCreateView.
     */
    public void setNetwork(boolean enable)
    {
        deletebutton.setEnabled(enable);
        addbutton.setEnabled(enable);

        deletebutton.setClickable(enable);
        addbutton.setClickable(enable);
        if (enable)
        {
            deletebutton.setAlpha((float) 1.0);
            addbutton.setAlpha((float) 1.0);
        }
        else
        {
            deletebutton.setAlpha((float) 0.5);
            addbutton.setAlpha((float) 0.5);
        }
    }


}
