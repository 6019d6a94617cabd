/*
 * Lets an admin set the phone number used for remote SMS control of one lock, and grant or revoke
 * the remote rights of each installed user. onCreate resolves the lock from the local latch
 * database or from the given id. showdata then loads the stored number and the user list from the
 * cloud through chained AzureLib callbacks, and the main layout appears once the list arrives.
 * saveRemotePhone uploads changes to the number when the fragment stops and before each rights
 * toggle. The phoneLoaded flag is cleared at the start of each load and set when the number
 * arrives, so a field that was never filled cannot overwrite the server value.
 */
package com.welbelix.cleverlok;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.Azure.AzureLib.CallBackCompleted;
import com.welbelix.Azure.AzureLib.CallBackGetIDs;
import com.welbelix.Azure.AzureLib.CallBackKlitroninstalledExt;
import com.welbelix.Azure.AzureLib.CallBackRegisterUser;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.klitronInstalledext;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

import java.util.List;

public class RemoteSMSManagmentFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    /**
     * Group context passed in from the admin screens; goBack uses it to return there.
     */
    private String GroupDetailID;
    private String GroupID;
    private String klitronid;
    private String kname;
    private KlitronGroups klitronGroups;

    /**
     * Either a row from the local latch database or a stub holding only the lock id. Its
     * remotePhoneNumber caches the server value so edits can be detected.
     */
    private LatchListItem LatchItem = null;
    private boolean phoneLoaded = false;
    private TextView recTextView;
    private EditText recEditText;
    private ListView userList;
    Switch switchRemote;

    private RelativeLayout mainlayout;
    /**
     * The users shown in the list, kept so that a click position can be mapped back to its entry.
     */
    List<klitronInstalledext> items = null;


    public RemoteSMSManagmentFragment() {

    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param klitronId Parameter 1.
     * @param latchid   Parameter 2.
     * @return A new instance of fragment RemoteSMSManagmentFragment.
     */
    public static RemoteSMSManagmentFragment newInstance(String klitronId, long latchid, String groupdetailid, String groupid, String kname) {
        // A latchid of -1 means there is no local latch record, so LatchItem only holds klitronId.
        RemoteSMSManagmentFragment fragment = new RemoteSMSManagmentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, klitronId);
        args.putLong(ARG_PARAM2, latchid);
        args.putString("GroupDetailID", groupdetailid);
        args.putString("groupid", groupid);
        args.putString("kname", kname);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            klitronid = getArguments().getString(ARG_PARAM1);
            long latchid = getArguments().getLong(ARG_PARAM2);
            // Any real id opens the database only for the single lookup and closes it straight
            // after.
            if (latchid != -1) {
                LatchesDataSource Latchesdb = new LatchesDataSource(MainSmartLockActivity.getInstance());
                Latchesdb.open();
                LatchItem = Latchesdb.getLatchbyID(latchid);
                Latchesdb.close();
            } else {
                LatchItem = new LatchListItem();
                LatchItem.klitronID = klitronid;
            }
            // Missing or null arguments become empty strings, so only a non-empty GroupID triggers
            // the group lookup.
            GroupDetailID = getArguments().getString("GroupDetailID", "");
            GroupID = getArguments().getString("groupid", "");
            kname = getArguments().getString("kname", "");
            if (GroupID != null && GroupID.length() > 0) {
                klitronGroups = Application.getKlitronGroups(GroupID);
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_remote_smsmanagment, container, false);
        showView(rootView);
        return rootView;

    }

    @Override
    public void onStop() {
        // Both callbacks are empty: the upload on stop runs without anyone waiting for it, and its
        // outcome is not reported.
        CallBackCompleted listener = new CallBackCompleted() {
            @Override
            public void onNotnetwork() {

            }

            @Override
            public void OnCompleted(Exception e) {

            }
        };

        // Saving here keeps the number when the user leaves the screen, without any explicit save
        // action.
        saveRemotePhone(listener);
        super.onStop();
    }

    /**
     * Requires LatchItem and recEditText to be set. The upload is sent only once the server number
     * has arrived and the text differs, ignoring case, from the cached number. Otherwise it
     * completes at once with a null exception.
     * Turning the switch off clears the text, so an empty number is sent.
     */
    private void saveRemotePhone(final CallBackCompleted listener) {
        // equalsIgnoreCase returns false for a null cached number, so any text, even an empty one,
        // is sent when the server returned null.
        String newphone = recEditText.getText().toString();
        if (phoneLoaded && !newphone.equalsIgnoreCase(LatchItem.remotePhoneNumber)) {

            AzureLib.getInstance().updateKlitronReomtePhone(LatchItem.klitronID, newphone, new CallBackCompleted() {
                @Override
                public void onNotnetwork() {

                    listener.onNotnetwork();
                }

                @Override
                public void OnCompleted(Exception e) {
                    listener.OnCompleted(e);
                }
            });
        } else {
            // The null exception reports success to the caller even though nothing was sent, so
            // item clicks still go on to the rights toggle.
            listener.OnCompleted(null);
        }
    }


    private void showView(View rootView) {
        mainlayout = (RelativeLayout) rootView.findViewById(R.id.mainlayout);

        // Stays hidden until the user list arrives in showdata.
        mainlayout.setVisibility(View.INVISIBLE);
        recTextView = (TextView) rootView.findViewById(R.id.recTextView);
        recEditText = (EditText) rootView.findViewById(R.id.recEditText);
        userList = (ListView) rootView.findViewById(R.id.userList);
        switchRemote = (Switch) rootView.findViewById(R.id.switchRemote);
        // Fires for setChecked calls in showdata that change the switch state, as well as for user
        // taps.
        switchRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean enable) {
                if (enable) {
                    recEditText.setVisibility(View.VISIBLE);
                    recTextView.setVisibility(View.VISIBLE);

                } else {
                    recEditText.setVisibility(View.INVISIBLE);
                    recEditText.setText("");
                    recTextView.setVisibility(View.INVISIBLE);
                }
            }
        });
        showdata();

    }

    private void showdata() {
        // A new progress dialog is shown on every call, including the reloads after a rights
        // toggle. Each callback path below dismisses it.
        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();
        if (klitronid != null && klitronid.length() > 0) {

        }
        recEditText.setVisibility(View.INVISIBLE);
        recTextView.setVisibility(View.INVISIBLE);
        recEditText.setText("");
        // Cleared before the request, so a stop or a click during loading cannot replace the
        // server number with the empty field.
        phoneLoaded = false;

        AzureLib.getInstance().getRemotePhoneNumber(LatchItem.klitronID, new AzureLib.CallBackString() {
            @Override
            public void OnReturnString(String returnString) {
                // Cached so that saveRemotePhone can compare later edits against it.
                LatchItem.remotePhoneNumber = returnString;

                recEditText.setText(LatchItem.remotePhoneNumber);
                phoneLoaded = true;
                // A non-empty number turns remote SMS on. The explicit visibility calls cover the
                // case where the switch already had that state, because its listener does not fire
                // then.
                if (LatchItem.remotePhoneNumber != null && LatchItem.remotePhoneNumber.length() > 0) {
                    switchRemote.setChecked(true);
                    recEditText.setVisibility(View.VISIBLE);
                    recTextView.setVisibility(View.VISIBLE);
                } else {
                    switchRemote.setChecked(false);
                    recEditText.setVisibility(View.INVISIBLE);
                    recTextView.setVisibility(View.INVISIBLE);
                }
                // Users are fetched only after the phone number, so the layout never becomes
                // visible while the number is still unknown.
                AzureLib.getInstance().GetAdminKlitrons("", klitronid, new CallBackKlitroninstalledExt() {
                    @Override
                    public void onNotnetwork() {
                        dialog.dismiss();
                    }

                    @Override
                    public void OnGetklitroninstalled(List<klitronInstalledext> items) {
                        dialog.dismiss();
                        mainlayout.setVisibility(View.VISIBLE);
                        RemoteCloudAdapter userAdapter = new RemoteCloudAdapter(getActivity(), R.layout.remote_cloud_adapter, items);
                        userList.setAdapter(userAdapter);
                        RemoteSMSManagmentFragment.this.items = items;
                        // When users exist, the id of the first entry replaces klitronid for later
                        // calls.
                        if (items.size() > 0) {
                            klitronid = items.get(0).klitronid;
                        } else {
                            // With no users, a non-empty admin tag is resolved to a lock id. A
                            // found id goes to Insertklitroninstalled with the current user id,
                            // the key id, zero coordinates, angle 1 and true, and login is shown
                            // afterwards. When no id comes back, showGroupSUFragment is opened for
                            // the tag.
                            String Tag = Application.getAdminTag();

                            if (Tag != null && Tag.length() > 0) {
                                klitronid = "";
                                AzureLib.getInstance().GetKlitronIdByTag(Tag, new CallBackGetIDs() {
                                    @Override
                                    public void onNotnetwork() {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void onGetError(String error) {
                                        dialog.dismiss();
                                    }

                                    @Override
                                    public void OnGetKey(final String klitronID, final String keyID) {
                                        dialog.dismiss();
                                        klitronid = klitronID;
                                        if (klitronID != null && klitronID.length() > 0) {

                                            Double nLatitude = 0.0;
                                            Double nLongitude = 0.0;
                                            int nkLitronAngle = 1;
                                            AzureLib.getInstance().Insertklitroninstalled(Application.getUserID(), klitronid, keyID, nLatitude, nLongitude, nkLitronAngle, true, new CallBackRegisterUser() {
                                                @Override
                                                public void onNotnetwork() {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void onGetError(String error) {
                                                    dialog.dismiss();
                                                }

                                                @Override
                                                public void OnGetKey(String keyID) {
                                                    dialog.dismiss();
                                                    MainSmartLockActivity.getInstance().showLogin(0);
                                                }
                                            });
                                        } else {


                                            if (Tag != null && Tag.length() > 0) {
                                                MainSmartLockActivity.getInstance().showGroupSUFragment("", Tag);

                                            }
                                        }
                                    }
                                });
                            }
                        }
                        // The click handler is attached each time a list load succeeds.
                        userList.setItemsCanFocus(true);
                        userList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> arg0, View arg1,
                                                    int arg2, long arg3) {
                                // The click position indexes the stored list, which matches the
                                // adapter built from the same items.
                                final klitronInstalledext user = RemoteSMSManagmentFragment.this.items.get(arg2);
                                // Rights can be toggled only for accounts with a phone number;
                                // other accounts get a message instead.
                                if (user.sendPhoneNumber != null && user.sendPhoneNumber.length() > 0) {

                                    // The pending number edit is saved first. Then, whatever the
                                    // save reported, the user's remote flag is flipped locally and
                                    // sent, and the screen reloads on any outcome. Example: a user
                                    // with remoteauthor false is sent true.
                                    CallBackCompleted listener = new CallBackCompleted() {
                                        @Override
                                        public void onNotnetwork() {
                                            // On network loss nothing is toggled; the screen only
                                            // reloads.
                                            showdata();
                                        }

                                        @Override
                                        public void OnCompleted(Exception e) {
                                            user.remoteauthor = !user.remoteauthor;
                                            AzureLib.getInstance().setUserAccountRemoteAutthor(LatchItem.klitronID, user.CloudID, user.remoteauthor, new CallBackCompleted() {
                                                @Override
                                                public void onNotnetwork() {
                                                    showdata();
                                                }

                                                @Override
                                                public void OnCompleted(Exception e) {
                                                    showdata();
                                                }
                                            });

                                        }
                                    };

                                    saveRemotePhone(listener);
                                } else {
                                    MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK("", MainSmartLockActivity.getInstance().getString(R.string.theaccounthasnotphonenumber), new MainSmartLockActivity.CallBackCloseMessage() {
                                        @Override
                                        public void OnClose() {

                                        }
                                    });
                                }
                            }
                        });
                    }

                    @Override
                    public void OnError(String error, Exception e) {
                        dialog.dismiss();
                    }
                });
            }

            @Override
            public void OnError(String error, Exception e) {
                dialog.dismiss();
            }
        });


    }

    /**
     * The edit screen of a stored latch takes priority. If neither a stored latch nor a group was
     * loaded, nothing happens.
     */
    public void goBack() {
        if (LatchItem != null && LatchItem.ID != null) {
            MainSmartLockActivity.getInstance().showEditKlitronFragment(LatchItem.ID);
        } else if (klitronGroups != null) {
            MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(klitronid, GroupDetailID, GroupID, kname);
        }
    }


}
