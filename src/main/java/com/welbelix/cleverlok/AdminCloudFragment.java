/*
 * Shows the cloud users registered on one lock (klitronid) and lets an admin add users or open a
 * user's settings. onCreate works out klitronid, kname, the local LatchItem and the group from the
 * arguments, a shared buffer and the local database, and decides whether the screen is read-only
 * (showonly). onCreateView calls showView, which wires the buttons and calls showdata; showdata
 * fetches the list through AzureLib, fills the ListView and items, and may replace klitronid.
 * Adding a user runs addUser, then adduser, then Insertklitroninstalled, then showdata, and
 * finally showUserSettings; an address with no account goes through the showPopAirBNBUser chain
 * instead. All callbacks share and read the fields klitronid, items, showonly and LatchItem.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;
import com.borax12.materialdaterangepicker.time.RadialPickerLayout;
import com.borax12.materialdaterangepicker.time.TimePickerDialog;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.HotelBooking;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.classes.UserTimeLimit;
import com.welbelix.klitron.classes.klitronInstalledext;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lib.NetworkUtil;
import com.welbelix.lib.emailutils;
import com.savvyapps.togglebuttonlayout.Toggle;
import com.savvyapps.togglebuttonlayout.ToggleButtonLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

public class AdminCloudFragment extends Fragment {

    /**
     * Keys for the arguments Bundle. ADMINKLITRONID is a key for the Application buffer instead.
     * newInstance writes the lock id under the literal "klitronid", which has the same value as
     * KLITRONID, so onCreate finds it again.
     */
    private static final String USERS = "Users";
    private static final String ROW_ID = "rowID";
    private static final String SHOW_ONLY = "showOnly";
    private static final String GROUP_DETAIL_ID = "GroupDetailID";
    private static final String OK = "OK";
    private static final String TAG = "tag";
    /**
     * Start of the "user added" and "user not found" messages; the email address is appended to
     * it.
     */
    private static final String USER = "User '";
    private static final String ADMINKLITRONID = "adminklitronid";
    private static final String KLITRONID = "klitronid";
    private static final String GROUPID = "groupid";
    /**
     * Put in front of every cloud id that Insertklitroninstalled registers, so "abc" is sent as
     * "Custom:abc".
     */
    private static final String CUSTOM = "Custom:";
    /**
     * Row id of the lock in the local database. A value of 0 or more loads LatchItem. The value -2
     * lets a non-empty buffered admin id replace klitronid.
     */
    private long RowID;
    /**
     * Only read by goBack, which passes it on when returning to the group edit screen.
     */
    private String GroupDetailID;
    String kname;
    private View _rootview;
    ListView listView;
    /**
     * The list that showdata showed last; null until the first load finishes. The item click
     * handler indexes into it by row position.
     */
    List<klitronInstalledext> items = null;

    /**
     * Non-null only when RowID is 0 or more and the row exists. It supplies klitronid, the name
     * and the coordinates used when adding users.
     */
    LatchListItem LatchItem = null;
    /**
     * Looked up from GroupID. goBack and onCreate use it to tell whether the screen was opened for
     * a group.
     */
    private KlitronGroups klitronGroups = null;
    /**
     * Current lock id. showdata overwrites it with the id of the first returned entry, or clears
     * it and looks it up by tag when the list is empty.
     */
    private String klitronid;
    private String GroupID;
    /**
     * When true, the add button is hidden and tapping a row asks the user to log in instead of
     * opening the settings.
     */
    private boolean showonly;
    /**
     * Last day tapped in the guest popup's calendar. It is reset to null each time getGuestParams
     * builds the popup, so the duration watcher shows dates only after a tap.
     */
    EventDay selectedhotelEventDay = null;
    /**
     * Defaults to Application.getAdminTag(). A non-empty TAG argument replaces it. showdata uses
     * it to find a lock when the user list comes back empty.
     */
    private String tagKlitron;

    /**
     * Packs every value into the arguments Bundle so that onCreate can read it back after the
     * fragment is recreated; the Bundle keys must match the ones read in onCreate.
     */
    public static AdminCloudFragment newInstance(Boolean show, String tag, String klitronid, long rowid, String groupDetailID, String groupID, String kname) {
        AdminCloudFragment fragment = new AdminCloudFragment();
        Bundle b = new Bundle();
        b.putBoolean(SHOW_ONLY, show);
        b.putString(TAG, tag);
        b.putString("klitronid", klitronid);
        b.putLong(ROW_ID, rowid);
        b.putString(GROUP_DETAIL_ID, groupDetailID);
        b.putString(GROUPID, groupID);
        b.putString("kname", kname);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The defaults are set before super.onCreate, so the argument checks below override them
        // only with non-empty values.
        showonly = false;
        tagKlitron = Application.getAdminTag();
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            this.RowID = getArguments().getLong(ROW_ID);
            this.GroupDetailID = getArguments().getString(GROUP_DETAIL_ID, "");
            this.GroupID = getArguments().getString(GROUPID, "");
            this.kname = getArguments().getString("kname", "");
            this.showonly = getArguments().getBoolean(SHOW_ONLY);
            // An empty TAG argument keeps the default admin tag. The getString result must not be
            // null, and newInstance always writes this key.
            if (getArguments().getString(TAG).length() > 0) {
                tagKlitron = getArguments().getString(TAG);
            }
            // An empty lock id argument leaves klitronid unset, so the buffer or the database row
            // below can still supply it.
            if (getArguments().getString(KLITRONID).length() > 0) {
                this.klitronid = getArguments().getString(KLITRONID);
            }
        }
        // For row id -2, a non-empty buffered admin lock id wins over the argument. For example,
        // the arguments give "" and the buffer gives "K1", so klitronid becomes "K1".
        if ((RowID == -2l) && Application.bufferGet(ADMINKLITRONID).length() > 0) {
            this.klitronid = Application.bufferGet(ADMINKLITRONID);
        }
        // The data source is opened and closed around this single read. A row that is found
        // replaces both klitronid and kname with its stored values.
        if (RowID > -1) {
            LatchesDataSource ld = new LatchesDataSource(MainSmartLockActivity.getInstance());
            ld.open();
            LatchItem = ld.getLatchbyID(RowID);
            ld.close();
            if (LatchItem != null) {
                klitronid = LatchItem.klitronID;
                this.kname = LatchItem.uName;
            }
        }
        if (GroupID != null && GroupID.length() > 0) {
            klitronGroups = Application.getKlitronGroups(GroupID);
        }
        // With neither a lock row nor a group, the activity switches to the doors screen, but
        // onCreate still carries on and sets showonly below.
        if (klitronGroups == null && LatchItem == null) {
            MainSmartLockActivity.getInstance().showDoorsFragment();
        }
        // With no admin lock row and no group id, the screen is read-only regardless of login. The
        // return skips the login check below.
        if (LatchItem == null || LatchItem.isAdmin() == false) {
            if (GroupID == null || GroupID.length() <= 0) {
                this.showonly = true;
                return;
            }
        }
        // Otherwise the screen is editable only when logged in. For example, an admin row while
        // logged out gives true, and a group id while logged in gives false.
        if (Application.isLogined() == false) {
            this.showonly = true;
        } else {
            this.showonly = false;
        }
    }

    public AdminCloudFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_admin, container, false);
        // Kept so that showAdminItems can run showView again on the same views after a login.
        _rootview = view;
        showView(_rootview);
        return view;
    }

    /**
     * Called from onCreateView and again from showAdminItems. Each call sets new listeners on the
     * same views and starts a fresh list load.
     */
    private void showView(View rootView) {
        FloatingActionButton fbhelp = (FloatingActionButton) rootView.findViewById(R.id.fabrehelp);
        fbhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });
        FloatingActionButton fba = (FloatingActionButton) rootView.findViewById(R.id.fabadd);
        fba.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addUser();
            }
        });
        // The add button's visibility uses showonly as it stands here, before the recalculation
        // further down in this method.
        if (showonly) {
            fba.setVisibility(View.GONE);
        } else {
            fba.setVisibility(View.VISIBLE);
        }
        FloatingActionButton fbre = (FloatingActionButton) rootView.findViewById(R.id.fabrefresh);
        fbre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh only reloads the list, so its callbacks do nothing.
                showdata(new AzureLib.CallBackKlitroninstalledExt() {
                    @Override
                    public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {

                    }

                    @Override
                    public void OnError(String str, Exception e) {

                    }

                    @Override
                    public void onNotnetwork() {

                    }
                });
            }
        });

        listView = (ListView) rootView.findViewById(R.id.UserslistView);
        // The load is asynchronous. items stays null until it returns, which the item click
        // handler checks for.
        showdata(new AzureLib.CallBackKlitroninstalledExt() {
            @Override
            public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {

            }

            @Override
            public void OnError(String str, Exception e) {

            }

            @Override
            public void onNotnetwork() {

            }
        });

        // The read-only rule from onCreate is checked again, but only when the screen is currently
        // read-only, so a login after onCreate can make it editable.
        if (this.showonly) {
            if ((LatchItem == null || LatchItem.isAdmin() == false) && (GroupID == null || GroupID.length() <= 0)) {
                this.showonly = true;
            } else if (Application.isLogined() == false) {
                this.showonly = true;
            } else {
                this.showonly = false;
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Taps made before the first load, or on an empty list, are ignored.
                if (items != null && items.size() > 0) {

                    if (showonly == false) {
                        klitronInstalledext item = items.get(i);
                        showUserSettings(item);
                    } else {
                        // In read-only mode a tap shows a login prompt for 5000 ms; completing it
                        // opens the login screen.
                        MainSmartLockActivity.getInstance().showNetworkMessage(getString(R.string.youmustloginfirst), getString(R.string.login), 5000, new MainSmartLockActivity.CallBackNetworkMessage() {
                            @Override
                            public void OnCompleted() {
                                MainSmartLockActivity.getInstance().showLogin(0);
                            }
                        });
                    }
                }
            }
        });
        // The long-click menu gets this fragment; its actions read fields such as LatchItem from
        // it.
        listView.setOnItemLongClickListener(new UserLongClickMenu(this));
        // The title changes only for a non-empty name; a null or empty kname leaves the current
        // title.
        if (this.kname != null) {
            if (this.kname.length() > 0) {
                MainSmartLockActivity.getInstance().setTitle(this.kname);
            }
        }
        // A connectivity status of 0 is passed as false; any other status is passed as true.
        setNetwork((NetworkUtil.getConnectivityStatus(getActivity()) != 0));
    }

    /**
     * Opens the settings for the row's CloudID, using the fragment's current mode, group, lock and
     * row.
     */
    final void showUserSettings(klitronInstalledext item) {
        showUserSettings(item.CloudID, showonly, GroupID, klitronid, RowID, kname);
    }

    /**
     * Of the arguments, only id, _show, _groupid and _klitronid are passed on. The row id and name
     * come from the fields RowID and kname.
     */
    private void showUserSettings(String id, boolean _show, String _groupid, String _klitronid, long _rowid, String _kname) {
        MainSmartLockActivity.getInstance().showAdminUserEditFragment(id, _show, _groupid, _klitronid, RowID, this.kname);

    }

    /**
     * Asks for an email address in a dialog; the second and third sections of the layout are
     * hidden, so only the address is shown.
     */
    private void addUser() {
        LayoutInflater layoutInflaterAndroid = LayoutInflater.from(getContext());
        View mView = layoutInflaterAndroid.inflate(R.layout.getusercredencial, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(mView);
        TextView tvmsg = (TextView) mView.findViewById(R.id.textView1);
        final EditText email = (EditText) mView.findViewById(R.id.editTextUEmail);
        final CheckBox ckbugetemail = (CheckBox) mView.findViewById(R.id.checkBoxUserGetEmail);
        LinearLayout secondLayout = (LinearLayout) mView.findViewById(R.id.secodlayout);
        secondLayout.setVisibility(View.GONE);
        LinearLayout thirdLayout = (LinearLayout) mView.findViewById(R.id.thirdlayout);
        thirdLayout.setVisibility(View.GONE);

        // The dialog is not cancelable, so only OK or Cancel closes it. OK passes the typed text
        // to adduser with usergetemail false.
        builder
                .setCancelable(false)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                String Umail = email.getText().toString();
                                adduser(Umail, false);
                            }
                        });
        builder.setNegativeButton(R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create an alert dialog
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Adds CUSTOM to the cloud id, always sends 1 as the group lock id, and passes every result
     * straight to callback. AzureLib takes Latitude before Longitude, so the two coordinates are
     * swapped into its order here.
     */
    private void Insertklitroninstalled(String CloudId, String Klitronid, String kname, double Longitude, double Latitude, int PublicGroup, boolean getemail, AzureLib.CallBackRegisterUser callback) {
        String cloudid = CUSTOM + CloudId;
        int pgrouplockid = 1;
        AzureLib.getInstance().Insertklitroninstalled(cloudid, Klitronid, kname, Latitude, Longitude, pgrouplockid, getemail, new AzureLib.CallBackRegisterUser() {
            @Override
            public void OnGetKey(String item) {
                callback.OnGetKey(item);
            }

            @Override
            public void onNotnetwork() {
                callback.onNotnetwork();
            }

            @Override
            public void onGetError(String error) {
                callback.onGetError(error);
            }
        });
    }

    /**
     * Nothing happens when klitronid is null or empty or the address fails
     * emailutils.isemailvalid. Otherwise the progress dialog opened here is dismissed in every
     * callback that ends the chain.
     */
    private void adduser(String Umail, Boolean usergetemail) {
        if (klitronid != null && klitronid.length() > 0 && emailutils.isemailvalid(Umail)) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getString(R.string.please_wait));
            dialog.show();

            // The address is first turned into a cloud account id. A null or empty id means there
            // is no account, and the else branch at the end handles that case.
            AzureLib.getInstance().getaccountID(Umail, new AzureLib.CallBackRegisterUser() {
                @Override
                public void OnGetKey(String Cloudid) {

                    if (Cloudid != null && Cloudid.length() > 0) {

                        // The lock name and coordinates come from the local row when there is one;
                        // otherwise they are fetched for the group.
                        if (LatchItem != null) {
                            String kname = LatchItem.uName;
                            double Longitude = LatchItem.Longitude;
                            double Latitude = LatchItem.Latitude;
                            Insertklitroninstalled(Cloudid, klitronid, kname, Longitude, Latitude, 1, usergetemail, new AzureLib.CallBackRegisterUser() {
                                @Override
                                public void OnGetKey(String userid) {

                                    // The dialog is dismissed before the reload because showdata
                                    // opens its own progress dialog.
                                    dialog.dismiss();
                                    // The settings for the new user open only after the reload
                                    // returns, so the list is filled by then.
                                    showdata(new AzureLib.CallBackKlitroninstalledExt() {
                                        @Override
                                        public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {
                                            showUserSettings(userid, showonly, GroupID, klitronid, RowID, AdminCloudFragment.this.kname);
                                        }

                                        @Override
                                        public void OnError(String str, Exception e) {

                                        }

                                        @Override
                                        public void onNotnetwork() {

                                        }
                                    });
                                    // The "added" message is shown straight away, without waiting
                                    // for the reload.
                                    MainSmartLockActivity.getInstance().showMessageOk("", USER + Umail + getString(R.string.added));
                                }

                                @Override
                                public void onNotnetwork() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onGetError(String error) {
                                    dialog.dismiss();
                                    // When the insert fails the list is still reloaded, but no
                                    // message is shown.
                                    showdata(new AzureLib.CallBackKlitroninstalledExt() {
                                        @Override
                                        public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {

                                        }

                                        @Override
                                        public void OnError(String str, Exception e) {

                                        }

                                        @Override
                                        public void onNotnetwork() {

                                        }
                                    });

                                }
                            });
                        } else {
                            // In the group case, the name returned for the group becomes the
                            // location name stored with the user.
                            AzureLib.getInstance().getGroupNameAndCon(GroupID, klitronid, new AzureLib.CallBackgetGroupNameAndCon() {
                                @Override
                                public void OnGetData(String gname, double Longitude, double Latitude) {

                                    // An empty group name means nothing is inserted; the list is
                                    // only reloaded.
                                    if (gname != null && gname.length() > 0) {
                                        Insertklitroninstalled(Cloudid, klitronid, gname, Longitude, Latitude, 1, usergetemail, new AzureLib.CallBackRegisterUser() {
                                            @Override
                                            public void OnGetKey(String userid) {

                                                dialog.dismiss();
                                                showdata(new AzureLib.CallBackKlitroninstalledExt() {
                                                    @Override
                                                    public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {

                                                        // This kname is the fragment field, because the
                                                        // local kname declared in the lock-row branch is not
                                                        // in scope here.
                                                        showUserSettings(userid, showonly, GroupID, klitronid, RowID, kname);
                                                    }

                                                    @Override
                                                    public void OnError(String str, Exception e) {

                                                    }

                                                    @Override
                                                    public void onNotnetwork() {

                                                    }
                                                });
                                                MainSmartLockActivity.getInstance().showMessageOk("", USER + Umail + getString(R.string.added));
                                            }

                                            @Override
                                            public void onNotnetwork() {
                                                dialog.dismiss();
                                            }

                                            @Override
                                            public void onGetError(String error) {
                                                dialog.dismiss();
                                                showdata(new AzureLib.CallBackKlitroninstalledExt() {
                                                    @Override
                                                    public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {

                                                    }

                                                    @Override
                                                    public void OnError(String str, Exception e) {

                                                    }

                                                    @Override
                                                    public void onNotnetwork() {

                                                    }
                                                });
                                            }
                                        });
                                    } else {
                                        dialog.dismiss();
                                        showdata(new AzureLib.CallBackKlitroninstalledExt() {
                                            @Override
                                            public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {

                                            }

                                            @Override
                                            public void OnError(String str, Exception e) {

                                            }

                                            @Override
                                            public void onNotnetwork() {

                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onNotnetwork() {
                                    dialog.dismiss();
                                }

                                @Override
                                public void onGetError(String error) {
                                    dialog.dismiss();
                                }
                            });
                        }
                    } else {
                        // The address has no account, so the user is offered the choice of
                        // creating one.
                        dialog.dismiss();
                        showPopAirBNBUser(klitronid, Umail);
                    }
                }

                @Override
                public void onNotnetwork() {
                    dialog.dismiss();
                }

                @Override
                public void onGetError(String error) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Yes goes on to the new-user form; No closes the question and does nothing else.
     */
    private void showPopAirBNBUser(String klitronid, String Umail) {
        MainSmartLockActivity.getInstance().ShowDialogMessageYesNO("", USER + Umail + getString(R.string.usernotexistspleaseretry), new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
            @Override
            public void AnsYes() {
                showPopAirBNBUserNew(klitronid, Umail);
            }

            @Override
            public void AnsNo() {
            }
        });
    }

    /**
     * A form popup where the email field is filled in and locked, while first and last name start
     * empty.
     */
    private void showPopAirBNBUserNew(String klitronid, String Umail) {
        PopupWindow pw = new PopupWindow(MainSmartLockActivity.getInstance());
        LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View v = inflater.inflate(R.layout.newuserpopuplayout, null);
        final PopupWindow popup = pw;
        final EditText editTextfullname = (EditText) v.findViewById(R.id.editTextfullname);
        final EditText editTextlname = (EditText) v.findViewById(R.id.editTextlname);
        final EditText editTextemail = (EditText) v.findViewById(R.id.editTextemail);
        final EditText editTextphoneNumber = (EditText) v.findViewById(R.id.editTextPhoneNumber);

        editTextlname.setText("");
        editTextfullname.setText("");
        editTextemail.setText(Umail);
        editTextemail.setEnabled(false);
        editTextemail.setFocusable(false);

        ImageButton imageButtonYes = (ImageButton) v.findViewById(R.id.imageButtonYes);
        imageButtonYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popup.dismiss();
                // The location and coordinates come only from LatchItem, so without a local lock
                // row the user is told the address does not exist and nothing is sent.
                if (LatchItem == null) {
                    MainSmartLockActivity.getInstance().showMessageOk("", USER + Umail + getString(R.string.notexistspleaseretry));
                    return;
                }
                // The progress dialog is shown and dismissed again before any call is made, so it
                // only flashes.
                ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(MainSmartLockActivity.getInstance().getString(R.string.please_wait));
                dialog.show();

                String fname = editTextfullname.getText().toString();
                String lname = editTextlname.getText().toString();
                String mail = editTextemail.getText().toString();
                String location = LatchItem.uName;
                double Longitude = LatchItem.Longitude;
                double Latitude = LatchItem.Latitude;
                dialog.dismiss();
                // The second yes/no answer only sets the guest flag: Yes sends true and No sends
                // false, with the same form values.
                MainSmartLockActivity.getInstance().ShowDialogMessageYesNO("", USER + Umail + getString(R.string.usernotexistspleaseretry), new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
                    @Override
                    public void AnsYes() {
                        showPopAirBNBUser_(klitronid, Umail, fname, lname, location, Longitude, Latitude, true);
                    }

                    @Override
                    public void AnsNo() {
                        showPopAirBNBUser_(klitronid, Umail, fname, lname, location, Longitude, Latitude, false);
                    }
                });
            }
        });

        ImageButton imageButtonNo = (ImageButton) v.findViewById(R.id.imageButtonNo);
        imageButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                popup.dismiss();
            }
        });

        // The popup is focusable so that the EditTexts can take keyboard input. With outside touch
        // off, only the two image buttons close it.
        popup.setContentView(v);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setOutsideTouchable(false);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);
    }

    /**
     * Here Yes registers the address with empty first and last names and the guest flag false, and
     * No reports the user as not existing.
     */
    private void showPopAirBNBUserOld(String klitronid, String Umail) {
        MainSmartLockActivity.getInstance().ShowDialogMessageYesNO("", USER + Umail + getString(R.string.usernotexistspleaseretry), new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
            @Override
            public void AnsYes() {
                String location = LatchItem.uName;
                double Longitude = LatchItem.Longitude;
                double Latitude = LatchItem.Latitude;
                String fname = "";
                String lname = "";
                showPopAirBNBUser_(klitronid, Umail, fname, lname, location, Longitude, Latitude, false);
            }

            @Override
            public void AnsNo() {

                MainSmartLockActivity.getInstance().showMessageOk("", USER + Umail + getString(R.string.notexistspleaseretry));
            }

        });
    }

    /**
     * The request uses LatchItem.klitronID, LatchItem.adminmessage and 0. The klitronid parameter
     * is only passed on to showUserSettings after success, so LatchItem must be non-null.
     */
    private void showPopAirBNBUser_(String klitronid, String Umail, String fname, String lname, String location, double Longitude, double Latitude, Boolean guest) {
        MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));
        AzureLib.getInstance().sendAirBNBUser(LatchItem.klitronID, Umail, fname, lname, location, Longitude, Latitude, LatchItem.adminmessage, 0, new AzureLib.CallBackSendAirBNBUser() {
            @Override
            public void OnGetklitroninstalled(String userid, String m) {
                // A null or empty userid neither stops the progress here nor opens the settings;
                // the terminated callback still stops the progress.
                if (userid != null && userid.length() > 0) {
                    MainSmartLockActivity.getInstance().StopProgress();
                    showdata(new AzureLib.CallBackKlitroninstalledExt() {
                        @Override
                        public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {
                            showUserSettings(userid, showonly, GroupID, klitronid, RowID, kname);
                        }

                        @Override
                        public void OnError(String str, Exception e) {
                        }

                        @Override
                        public void onNotnetwork() {
                        }
                    });
                }
            }

            @Override
            public void OnGetklitroninstalledStep1(String userid, String m) {


            }

            @Override
            public void OnError(String strError, Exception e) {
                // After an error the list is reloaded so that it shows whatever the server now
                // holds.
                MainSmartLockActivity.getInstance().StopProgress();
                showdata(new AzureLib.CallBackKlitroninstalledExt() {
                    @Override
                    public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {

                    }

                    @Override
                    public void OnError(String str, Exception e) {

                    }

                    @Override
                    public void onNotnetwork() {

                    }
                });
            }

            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
            }

            @Override
            public void terminated(Boolean success, String m) {
                MainSmartLockActivity.getInstance().StopProgress();
                if (guest && m != null) {
                    m.length();
                }
            }
        });
    }

    /**
     * Builds a popup where access limits for one user are chosen: start and end times, weekdays, a
     * start day and a number of days. The choices are stored in a UserTimeLimit created locally
     * for this call. Both image buttons only dismiss the popup.
     */
    private void getGuestParams(String Id, String klitronid) {
        UserTimeLimit usertimelimit = new UserTimeLimit();
        PopupWindow pw = new PopupWindow(MainSmartLockActivity.getInstance());
        LayoutInflater inflater = MainSmartLockActivity.getInstance().getLayoutInflater();
        View v = inflater.inflate(R.layout.guestinformpopup, null);
        pw.setContentView(v);
        LinearLayout daysLayout = (LinearLayout) v.findViewById(R.id.daysLayout);
        // The weekday toggles start hidden; the radio button listeners below show or hide them.
        daysLayout.setVisibility(View.GONE);
        RadioGroup rg = (RadioGroup) v.findViewById(R.id.selectRadioGroup);
        RadioButton radioButtonNolimit = (RadioButton) v.findViewById(R.id.radiobuttonNolimit);
        RadioButton radioButtonDuration = (RadioButton) v.findViewById(R.id.radiobuttonDuration);

        final CalendarView calendarView1 = v.findViewById(R.id.calendarViewn);
        final EditText editTextduration = (EditText) v.findViewById(R.id.editTextduration);
        final LinearLayout checkinoutlayout = (LinearLayout) v.findViewById(R.id.checkinoutlayout);
        final TextView textViewToDate = (TextView) v.findViewById(R.id.textViewToDate);
        final TextView textViewFromDate = (TextView) v.findViewById(R.id.textViewFromDate);
        final Button frombutton = (Button) v.findViewById(R.id.frombutton);
        // The picker starts at the stored from-time. Choosing a time writes both the from-time
        // pair and the selected from-time pair, then relabels the button.
        frombutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second, int milliseccond) {
                                Log.d("TimePicker", "Dialog was cancelled");
                                usertimelimit.setHoursfromtime(hourOfDay);
                                usertimelimit.setMinutesfromtime(minute);
                                usertimelimit.setHoursfromSelectFromtime(hourOfDay);
                                usertimelimit.setMinutesfromSelectFromtime(minute);
                                frombutton.setText(usertimelimit.fromTimeStr());
                            }
                        },
                        usertimelimit.fromtimegetHours(),
                        usertimelimit.fromtimegetMinutes(),
                        false
                );
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });

                // The picker is shown through the activity's framework FragmentManager, not the
                // support one.
                tpd.show(MainSmartLockActivity.getInstance().getFragmentManager(), "Timepickerdialog");
            }
        });

        final Button tobutton = (Button) v.findViewById(R.id.tobutton);
        tobutton.setText(usertimelimit.toTimeStr());
        // Works like the from-time button, but for the to-time fields, and it also passes the
        // current to-time to setEndTime.
        tobutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TimePickerDialog tpd = TimePickerDialog.newInstance(
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int second, int milliseccond) {
                                Log.d("TimePicker", "Dialog was cancelled");
                                usertimelimit.setHourstotime(hourOfDay);
                                usertimelimit.setMinutestotime(minute);
                                usertimelimit.setHoursfromSelectTotime(hourOfDay);
                                usertimelimit.setMinutesfromSelectTotime(minute);
                                tobutton.setText(usertimelimit.toTimeStr());
                            }
                        },
                        usertimelimit.totimegetHours(),
                        usertimelimit.totimegetMinutes(),
                        false
                );
                tpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Log.d("TimePicker", "Dialog was cancelled");
                    }
                });
                tpd.setEndTime(usertimelimit.totimegetHours(), usertimelimit.totimegetMinutes());
                tpd.show(MainSmartLockActivity.getInstance().getFragmentManager(), "Timepickerdialog");
            }
        });

        // The toggles start from the weekday flags, and each change writes back to one flag: day1
        // to day7 map to Monday through Sunday.
        final ToggleButtonLayout toggleButtonLayout = (ToggleButtonLayout) v.findViewById(R.id.toggle_button_layout);
        toggleButtonLayout.setToggled(R.id.day1, usertimelimit.Monday);
        toggleButtonLayout.setToggled(R.id.day2, usertimelimit.Tuesday);
        toggleButtonLayout.setToggled(R.id.day3, usertimelimit.Wednesday);
        toggleButtonLayout.setToggled(R.id.day4, usertimelimit.Thursday);
        toggleButtonLayout.setToggled(R.id.day5, usertimelimit.Friday);
        toggleButtonLayout.setToggled(R.id.day6, usertimelimit.Saturday);
        toggleButtonLayout.setToggled(R.id.day7, usertimelimit.Sunday);
        toggleButtonLayout.setOnToggledListener(new Function3<ToggleButtonLayout, Toggle, Boolean, kotlin.Unit>() {
            @Override
            public Unit invoke(ToggleButtonLayout toggleButtonLayout, Toggle toggle, Boolean aBoolean) {
                if (toggle.getId() == R.id.day1) {
                    usertimelimit.Monday = aBoolean;
                }
                if (toggle.getId() == R.id.day2) {
                    usertimelimit.Tuesday = aBoolean;
                }
                if (toggle.getId() == R.id.day3) {
                    usertimelimit.Wednesday = aBoolean;
                }
                if (toggle.getId() == R.id.day4) {
                    usertimelimit.Thursday = aBoolean;
                }
                if (toggle.getId() == R.id.day5) {
                    usertimelimit.Friday = aBoolean;
                }
                if (toggle.getId() == R.id.day6) {
                    usertimelimit.Saturday = aBoolean;
                }
                if (toggle.getId() == R.id.day7) {
                    usertimelimit.Sunday = aBoolean;
                }
                // Function3 expects a Kotlin Unit result, and this Java lambda returns null for
                // it.
                return null;
            }
        });
        selectedhotelEventDay = null;
        calendarView1.setOnDayClickListener(new OnDayClickListener() {
            @Override
            public void onDayClick(EventDay eventDay) {
                selectedhotelEventDay = eventDay;
                // Text that is not a whole number within int range hides the dates.
                if (editTextduration.getText().toString().length() > 0) {
                    int days;
                    try {
                        days = Integer.valueOf(editTextduration.getText().toString());
                    } catch (NumberFormatException ex) {
                        checkinoutlayout.setVisibility(View.GONE);
                        return;
                    }
                    checkinoutlayout.setVisibility(View.VISIBLE);
                    // The local zone offset at the tapped instant is added before the date is
                    // formatted in UTC, so the printed date is the tapped local day. For example,
                    // local midnight at UTC+2 is 22:00 UTC the day before; adding 2 h gives 00:00
                    // UTC on the tapped day.
                    TimeZone timeZone = TimeZone.getTimeZone(Calendar.getInstance().getTimeZone().getID());
                    long dstOffset = timeZone.getOffset(selectedhotelEventDay.getCalendar().getTimeInMillis());
                    long millis = selectedhotelEventDay.getCalendar().getTimeInMillis() + dstOffset;
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    // The end date is HotelBooking.addDate applied to the start instant and the
                    // typed number of days.
                    long todate = HotelBooking.addDate(millis, days);
                    String date1 = dateFormat.format(millis);
                    String date2 = dateFormat.format(todate);
                    textViewToDate.setText(date2);
                    textViewFromDate.setText(date1);
                } else {
                    checkinoutlayout.setVisibility(View.GONE);
                }
            }
        });

        editTextduration.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Dates are shown only when text is present and a day has already been tapped. The
                // layout is made visible before the parse and hidden again if the text is not a
                // valid int.
                if (editTextduration.getText().toString().length() > 0 && selectedhotelEventDay != null) {
                    checkinoutlayout.setVisibility(View.VISIBLE);
                    int days;
                    try {
                        days = Integer.valueOf(editTextduration.getText().toString());
                    } catch (NumberFormatException ex) {
                        checkinoutlayout.setVisibility(View.GONE);
                        return;
                    }
                    TimeZone timeZone = TimeZone.getTimeZone(Calendar.getInstance().getTimeZone().getID());
                    long dstOffset = timeZone.getOffset(selectedhotelEventDay.getCalendar().getTimeInMillis());
                    long millis = selectedhotelEventDay.getCalendar().getTimeInMillis() + dstOffset;
                    DateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
                    dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

                    long todate = HotelBooking.addDate(millis, days);
                    String date1 = dateFormat.format(millis);
                    String date2 = dateFormat.format(todate);
                    textViewToDate.setText(date2);
                    textViewFromDate.setText(date1);
                } else {
                    checkinoutlayout.setVisibility(View.GONE);
                }
            }
        });

        // Any change in the group hides the weekday toggles. The individual radio button listeners
        // below then set the final visibility for their own buttons.
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                daysLayout.setVisibility(View.GONE);
            }
        });

        // Shows the toggles on any change of this button, whether it becomes checked or unchecked.
        radioButtonNolimit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                daysLayout.setVisibility(View.VISIBLE);
            }
        });

        radioButtonDuration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                daysLayout.setVisibility(View.GONE);
            }
        });

        RadioButton radioButtonWeekly = (RadioButton) v.findViewById(R.id.radiobuttonWeekly);
        radioButtonWeekly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

        ImageButton imageButtonyes = (ImageButton) v.findViewById(R.id.imageButtonYes);
        imageButtonyes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        ImageButton imageButtonNo = (ImageButton) v.findViewById(R.id.imageButtonNo);
        imageButtonNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pw.dismiss();
            }
        });

        // Same popup settings as the new-user form: it wraps its content, takes focus for input
        // and is centered in the activity's container.
        pw.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        pw.setOutsideTouchable(false);
        pw.setFocusable(true);
        pw.setBackgroundDrawable(new BitmapDrawable());
        pw.showAtLocation(MainSmartLockActivity.getInstance().container, Gravity.CENTER, 0, 0);

    }


    /**
     * Opens a progress dialog, loads the users of klitronid and replaces the list adapter and
     * items with the result. listener is called after the new list is set. With a non-empty result
     * it runs before klitronid is updated from the first entry.
     */
    private void showdata(AzureLib.CallBackKlitroninstalledExt listener) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.please_wait));
        dialog.show();
        AzureLib.getInstance().GetAdminKlitrons("", klitronid, new AzureLib.CallBackKlitroninstalledExt() {
            @Override
            public void OnGetklitroninstalled(List<klitronInstalledext> installedExtList) {
                dialog.dismiss();
                AdminCloudAdapter adapter = new AdminCloudAdapter(getActivity(), R.layout.admin_cloud_adapter, installedExtList);
                listView.setAdapter(adapter);
                items = installedExtList;
                // A non-empty result makes the first entry's lock id the current one, so later
                // adds and settings use the server's id.
                if (installedExtList.size() > 0) {
                    listener.OnGetklitroninstalled(installedExtList);
                    klitronid = installedExtList.get(0).klitronid;
                } else {
                    // With an empty result and a tag, klitronid is cleared and looked up by tag.
                    // With an empty result and no tag, listener just gets the empty list.
                    if (tagKlitron != null && tagKlitron.length() > 0) {
                        klitronid = "";
                        AzureLib.getInstance().GetKlitronIdByTag(tagKlitron, new AzureLib.CallBackGetIDs() {
                            @Override
                            public void OnGetKey(String klitronid, String kname) {
                                // The dialog was already dismissed when the list arrived; the
                                // later dismiss calls have no effect on a dialog that is already
                                // closed.
                                dialog.dismiss();
                                // The field takes the looked-up id even when it is null or empty,
                                // which decides the branch below.
                                AdminCloudFragment.this.klitronid = klitronid;
                                if (klitronid != null && klitronid.length() > 0) {
                                    // The current user's own id is registered without the CUSTOM
                                    // prefix, with coordinates 0, 0 and group lock id 1. After
                                    // that the login screen is opened.
                                    AzureLib.getInstance().Insertklitroninstalled(Application.getUserID(), klitronid, kname, 0, 0, 1, true, new AzureLib.CallBackRegisterUser() {
                                        @Override
                                        public void OnGetKey(String item) {
                                            dialog.dismiss();
                                            MainSmartLockActivity.getInstance().showLogin(0);
                                            listener.OnGetklitroninstalled(installedExtList);
                                        }

                                        @Override
                                        public void onNotnetwork() {
                                            dialog.dismiss();
                                        }

                                        @Override
                                        public void onGetError(String error) {
                                            dialog.dismiss();
                                            listener.OnError(error, null);
                                        }
                                    });
                                } else {
                                    // No lock matches the tag, so the group screen opens for that
                                    // tag, and listener still gets the empty list.
                                    if (tagKlitron != null && tagKlitron.length() > 0) {
                                        MainSmartLockActivity.getInstance().showGroupSUFragment("", tagKlitron);
                                    }
                                    listener.OnGetklitroninstalled(installedExtList);
                                }
                            }

                            @Override
                            public void onNotnetwork() {
                                dialog.dismiss();
                            }

                            @Override
                            public void onGetError(String error) {
                                dialog.dismiss();
                                listener.OnError(error, null);
                            }
                        });
                    } else {
                        listener.OnGetklitroninstalled(installedExtList);
                    }
                }

                // Lets focusable views inside the rows take focus.
                listView.setItemsCanFocus(true);
            }

            // Without a network only the dialog closes; listener gets no call.
            @Override
            public void onNotnetwork() {
                dialog.dismiss();
            }

            @Override
            public void OnError(String str, Exception e) {
                listener.OnError(str, e);
                dialog.dismiss();
            }
        });


    }

    public void setNetwork(boolean network) {
    }


    /**
     * Goes back to the lock edit screen when opened from a local row, or to the group's admin edit
     * screen when opened for a group; with neither, it does nothing.
     */
    public void goBack() {
        if (LatchItem != null) {
            MainSmartLockActivity.getInstance().showEditKlitronFragment(LatchItem.ID);
        } else {
            if (klitronGroups != null) {
                MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(klitronid, GroupDetailID, GroupID, kname);
            }
        }
    }

    /**
     * Uses the same read-only rule as onCreate. Only when the screen becomes editable and the view
     * exists is showView run again, which reloads the list and resets the add button.
     */
    public void showAdminItems() {
        if (LatchItem == null || LatchItem.isAdmin() == false) {
            if (GroupID == null || GroupID.length() <= 0) {
                this.showonly = true;
                return;
            }
        }
        if (Application.isLogined() == false) {
            this.showonly = true;
        } else {
            this.showonly = false;
            if (_rootview != null) {
                showView(_rootview);
            }
        }
    }

    @Override
    public void onStop() {
        // Every stop asks the Application to send its pending changes. The callbacks ignore the
        // result, and super.onStop runs right after the call starts.
        Application.getInstance().syncPending(new AzureLib.CallBackExecCompleted() {
            @Override
            public void OnCompleted() {
            }

            @Override
            public void OnError(Exception e) {
            }

            @Override
            public void onNotnetwork() {
            }

        });
        super.onStop();
    }

    /**
     * Opens the activity's help document.
     */
    private void showHelp() {
        MainSmartLockActivity.getInstance().showAirBNBhelpPDF();
    }
}
