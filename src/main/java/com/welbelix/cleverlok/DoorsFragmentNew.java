/*
 * Shows the user's locks in a three-group expandable list and lets them open, filter, add and
 * remove entries. Most actions end in startdb, which reloads a LatchesDataSource, builds a fresh
 * DoorsExpandableListAdapterNew for the current mode and rewires the list's click handlers. The
 * mode field and DeleteList are state shared by the button listeners and the list click handlers.
 * The delete button switches between Normal and Delete mode; in Delete mode, row clicks mark or
 * unmark rows, and a second press of the button sends the marked removals. Remote work goes
 * through Application.syncKlitrons and AzureLib callbacks, which start and stop the activity's
 * progress indicator.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lib.NetworkUtil;

import java.util.ArrayList;
import java.util.List;


public class DoorsFragmentNew extends Fragment {
    /**
     * Each floating button is wired to the same listener as, or the same action as, its
     * ImageButton counterpart, so both controls behave alike.
     */
    FloatingActionButton fabadd_;
    private FloatingActionButton fabdelete_;
    private FloatingActionButton fabmap_;
    private FloatingActionButton fabrefresh_;
    private ProgressDialog dialog;
    LinearLayout searchlayout;
    ImageButton AddButton = null;
    ImageButton EditButton = null;
    ImageButton DeleteButton = null;
    ImageButton MapButton = null;
    ImageButton RefreshButton = null;
    ExpandableListView list = null;
    LatchesDataSource datasource = null;
    DoorsExpandableListAdapterNew dataAdapter = null;
    /**
     * Current screen mode. Every assignment and comparison uses DoorsExtFragment.Tmode, not the
     * Tmode enum nested at the end of this class. startdb reads it to decide whether the adapter
     * is built in delete mode.
     */
    DoorsExtFragment.Tmode mode = DoorsExtFragment.Tmode.Normal;
    /**
     * Row IDs the user has confirmed for removal while in Delete mode. They are sent when the
     * delete button is pressed again, and cleared by the Edit button and by failure callbacks.
     */
    List<Long> DeleteList = new ArrayList<Long>();
    EditText editTextSearch;

    /**
     * Handler for flat item clicks. The position indexes the static list from
     * LatchesDataSource.getAllActiveLatchsnew(), not the adapter. rowId lives on the listener so
     * the dialog's Yes callback can read it later, which means a later click replaces the value
     * that callback will use.
     */
    AdapterView.OnItemClickListener itemlistener = new AdapterView.OnItemClickListener() {
        long rowId;

        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            String name = LatchesDataSource.getAllActiveLatchsnew().get(position).Name;
            rowId = LatchesDataSource.getAllActiveLatchsnew().get(position).ID;

            // In Delete mode a click toggles the row. An unmarked row asks for confirmation before
            // it is added. An already marked row is unmarked straight away, with no dialog.
            if (mode == DoorsExtFragment.Tmode.Delete) {
                if (!DeleteList.contains(rowId)) {

                    new AlertDialog.Builder(parent.getContext())
                            .setTitle("Remove '" + name + "'")
                            .setMessage(getString(R.string.doyoureallywanttoremove) + " '" + name + "' ?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // startdb runs after the ID is added, so the rebuilt adapter
                                    // reflects the new mark.
                                    DeleteList.add(rowId);
                                    if (DeleteList.isEmpty()) {
                                    }
                                    startdb();
                                }
                            })
                            .setNegativeButton(R.string.no, null).show();
                } else {
                    // rowId is a primitive long, which cannot match remove(int), so Java boxes it
                    // and calls remove(Object). The ID value is removed, not the entry at that
                    // index.
                    DeleteList.remove(rowId);
                    startdb();
                }
            } else {
                // Outside Delete mode the row is read by ID, and the data source is opened and
                // closed around that single lookup.
                datasource.open();
                LatchListItem latchItem = datasource.getLatchbyID(rowId);
                datasource.close();
                if (latchItem != null) {
                    // A role-1 row that is not admin opens nothing. Every other row opens the edit
                    // screen. For example, role 2 opens it, and role 1 with isAdmin() true also
                    // opens it.
                    if (latchItem.role != 1 || latchItem.isAdmin()) {
                        MainSmartLockActivity.getInstance().showEditKlitronFragment(rowId);
                    }
                }
            }


        }
    };
    /**
     * A logged-out user gets a message, and closing it opens login with request code 101. A
     * logged-in user goes to the barcode scanner.
     */
    View.OnClickListener AddButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (Application.isLogined() == false) {
                MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.youmustloginfirst), new MainSmartLockActivity.CallBackCloseMessage() {
                    public void OnClose() {
                        MainSmartLockActivity.getInstance().showLogin(101);
                    }
                });
                return;
            }
            MainSmartLockActivity.getInstance().showBarcodeScann();
        }
    };
    /**
     * Unlike the other buttons, a logged-out press goes straight to login with code 1 and shows no
     * message. A logged-in press switches to Edit mode, drops any marks and redraws.
     */
    View.OnClickListener EditButtonListener = new View.OnClickListener() {


        @Override
        public void onClick(View view) {
            if (Application.isLogined() == false) {
                MainSmartLockActivity.getInstance().showLogin(1);
                return;
            }

            mode = DoorsExtFragment.Tmode.Edit;

            DeleteList.clear();
            startdb();
        }
    };
    View.OnClickListener DeleteButtonListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            if (Application.isLogined() == false) {
                MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.youmustloginfirst), new MainSmartLockActivity.CallBackCloseMessage() {
                    public void OnClose() {
                        MainSmartLockActivity.getInstance().showLogin(101);
                    }
                });
                return;
            }
            // A press while already in Delete mode commits the marks. A press in any other mode
            // enters Delete mode.
            if (mode == DoorsExtFragment.Tmode.Delete) {
                // Each marked ID is resolved to its cloud ID. Rows with a null or empty cloud ID
                // are skipped and stay in the local database.
                for (int i = 0; i < DeleteList.size(); i++) {
                    long rowId = DeleteList.get(i);
                    datasource.open();
                    final String CloudID = datasource.getKlitronCloudID(rowId);
                    datasource.close();
                    if (CloudID == null)
                        continue;

                    if (CloudID.isEmpty())
                        continue;

                    //send delete request
                    AzureLib.getInstance().Activeklitroninstalled(CloudID, 2, new AzureLib.CallBackDeleteUser() {

                        @Override
                        public void onNotnetwork() {
                            // On no network the row is still deleted locally by its cloud ID.
                            // Mode, buttons and marks are reset so the screen leaves Delete mode.
                            datasource.open();
                            mode = DoorsExtFragment.Tmode.Normal;
                            EditButton.setEnabled(true);
                            AddButton.setEnabled(true);
                            DeleteList.clear();

                            datasource.delete(CloudID);
                            datasource.close();
                            startdb();
                            return;

                        }

                        @Override
                        public void onGetError(String errorCodes) {
                            // A server error is handled the same way as no network: the local row
                            // is deleted and the screen returns to Normal mode.
                            datasource.open();
                            mode = DoorsExtFragment.Tmode.Normal;
                            EditButton.setEnabled(true);
                            AddButton.setEnabled(true);
                            DeleteList.clear();

                            datasource.delete(CloudID);
                            datasource.close();
                            startdb();
                            return;
                        }

                        @Override
                        public void OnGetCompleted(String deletedCloudID) {
                            //set local delete
                            datasource.open();
                            // On success the local delete uses the cloud ID returned by the
                            // callback, not the captured one. The email call below uses the
                            // captured ID, an empty message and false.
                            datasource.delete(deletedCloudID);
                            datasource.close();
                            //send email without message
                            AzureLib.getInstance().SendEmail(CloudID, "", false);
                            startdb();
                        }
                    });
                }

                // Restores the normal button set and the grey minus icon, then redraws so the
                // adapter is built without delete mode.
                mode = DoorsExtFragment.Tmode.Normal;
                AddButton.setEnabled(true);
                AddButton.setVisibility(View.VISIBLE);
                DeleteButton.setImageResource(R.drawable.keygreyminsmall);
                RefreshButton.setVisibility(View.VISIBLE);
                MapButton.setVisibility(View.VISIBLE);
                fabdelete_.setImageResource(R.drawable.keygreyminsmall);
                fabdelete_.show();
                fabmap_.show();
                fabadd_.show();
                fabrefresh_.show();
                startdb();
            } else {
                // Entering Delete mode swaps in the minus icon, hides every other control and
                // redraws so the adapter is built in delete mode.
                mode = DoorsExtFragment.Tmode.Delete;
                DeleteButton.setImageResource(R.drawable.keyminussmall);
                EditButton.setEnabled(false);
                AddButton.setEnabled(false);
                EditButton.setVisibility(View.GONE);
                AddButton.setVisibility(View.INVISIBLE);
                RefreshButton.setVisibility(View.INVISIBLE);
                MapButton.setVisibility(View.INVISIBLE);

                fabdelete_.setImageResource(R.drawable.keyminussmall);
                fabmap_.hide();
                fabadd_.hide();
                fabrefresh_.hide();
                startdb();
            }
        }
    };

    /**
     * Returns a DoorsExtFragment, not an instance of this class, with an empty argument bundle.
     */
    public static DoorsExtFragment newInstance() {
        DoorsExtFragment f = new DoorsExtFragment();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }

    @Override
    public void onAttach(Context activity) {
        Log.d("updatedDoorsFragment", "onAttach");
        super.onAttach(activity);
    }

    @Override
    public void onResume() {
        Log.d("updatedDoorsFragment", "onResume");
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getArguments();
    }

    private BroadcastReceiver onGetKey = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Log.d("dana", "onReceive called");
        }
    };
    private BroadcastReceiver onGetError = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent arg1) {
            Log.d("dana", "onReceive called");
        }
    };


    /**
     * Builds the view, resets mode to Normal and wires every control before the first startdb
     * call. startdb reads the search layout, the list and the Map, Add and Delete buttons, so
     * those must be assigned before it runs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_doors_new, container, false);

        MainSmartLockActivity.getInstance().setTitle(getString(R.string.doors));

        mode = DoorsExtFragment.Tmode.Normal;

        searchlayout = (LinearLayout) v.findViewById(R.id.searchlayout);

        // The search row starts hidden. startdb shows it once more than ten entries are loaded.
        searchlayout.setVisibility(View.GONE);
        editTextSearch = (EditText) v.findViewById(R.id.editTextSearch);
        // The text is cleared before the TextWatcher is attached, so this reset never reaches the
        // filter while dataAdapter is still null.
        editTextSearch.setText("");
        // Returning false leaves editor actions to the default handling.
        editTextSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        // Returning false lets every key fall through to the field's normal input handling.
        editTextSearch.setOnKeyListener(new EditText.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                return false;
            }
        });

        editTextSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Non-empty text reaches the adapter's filter. Emptying the box passes empty text
                // to clear it.
                if (charSequence.length() != 0) {
                    // The filter is taken from whatever adapter startdb built most recently.
                    dataAdapter.getFilter().filter(charSequence);
                } else {
                    dataAdapter.getFilter().filter("");
                }

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        AddButton = (ImageButton) v.findViewById(R.id.AddLatchbutton);
        AddButton.setOnClickListener(AddButtonListener);

        EditButton = (ImageButton) v.findViewById(R.id.EditLatchbutton);
        EditButton.setOnClickListener(EditButtonListener);

        fabadd_ = (FloatingActionButton) v.findViewById(R.id.fabadd);
        // A view holds only one click listener, so the call two lines down replaces this Snackbar
        // handler. Presses run AddButtonListener.
        fabadd_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Here's a Snackbar", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        fabadd_.setOnClickListener(AddButtonListener);

        // The image add button is hidden, which leaves the floating button as the visible add
        // control.
        AddButton.setVisibility(View.INVISIBLE);

        fabdelete_ = (FloatingActionButton) v.findViewById(R.id.fabdelete);
        fabdelete_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Snackbar.make(view, "Here's a Snackbar", Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }
        });
        // As with the add button, this replaces the Snackbar handler, so presses run
        // DeleteButtonListener.
        fabdelete_.setOnClickListener(DeleteButtonListener);

        // Behaves like MapButton: it asks for login when logged out, and otherwise opens the map
        // with 0 and an empty string.
        fabmap_ = (FloatingActionButton) v.findViewById(R.id.fabmap);
        fabmap_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Application.isLogined() == false) {
                    MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.youmustloginfirst), new MainSmartLockActivity.CallBackCloseMessage() {
                        public void OnClose() {
                            MainSmartLockActivity.getInstance().showLogin(101);
                        }
                    });
                    return;
                }
                MainSmartLockActivity.getInstance().showMap(0, "");
            }
        });

        fabrefresh_ = (FloatingActionButton) v.findViewById(R.id.fabrefresh);
        fabrefresh_.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sync only runs while a DoorsExtFragment is the active fragment. Otherwise
                // the press does nothing. Only the no-network callback below stops the progress
                // started here.
                if (MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment) {
                    MainSmartLockActivity.getInstance().StartProgress("");            //Refresh
                    Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {

                        @Override
                        public void OnStart() {
                        }

                        @Override
                        public void OnEnd() {

                        }

                        @Override
                        public void OnProgress() {
                        }

                        @Override
                        public void OnNotUserID() {
                        }

                        @Override
                        public void OnNotActivate() {
                        }

                        @Override
                        public void onNotnetwork() {
                            MainSmartLockActivity.getInstance().StopProgress();
                        }

                    });
                }
            }
        });

        MapButton = (ImageButton) v.findViewById(R.id.mapbutton);
        MapButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Application.isLogined() == false) {
                    MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.youmustloginfirst), new MainSmartLockActivity.CallBackCloseMessage() {
                        public void OnClose() {
                            MainSmartLockActivity.getInstance().showLogin(101);
                        }
                    });
                    return;
                }
                MainSmartLockActivity.getInstance().showMap(0, "");

            }
        });

        DeleteButton = (ImageButton) v.findViewById(R.id.DeleteLatchbutton);
        // linearLayout1 is hidden from the start.
        LinearLayout l = (LinearLayout) v.findViewById(R.id.linearLayout1);
        DeleteButton.setOnClickListener(DeleteButtonListener);
        l.setVisibility(View.GONE);

        // The hotel button is wired only when userAddInfo.v is above zero. Inside, it acts only
        // when v is exactly 1 and the admin group list has at least one super item.
        if (Application.userAddInfo.v > 0) {
            ImageButton hotelButton = (ImageButton) v.findViewById(R.id.hotelbutton);
            hotelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Application.userAddInfo.v == 1 && Application.getInstance().adminGroupList().superitems.size() > 0) {
                        // A single super item opens its hotel admin directly. With two or more, a
                        // chooser lists them.
                        if (Application.getInstance().adminGroupList().superitems.size() == 1) {
                            String VendorID = Application.getInstance().adminGroupList().superitems.get(0).VendorID;
                            MainSmartLockActivity.getInstance().showHotelAdmin(VendorID);
                        } else {
                            // create an alert builder
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainSmartLockActivity.getInstance());
                            builder.setTitle("Select");
                            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.setItems(Application.getInstance().adminGroupList().getCharSequenceSuperNames(), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen index is applied to superitems, so
                                    // getCharSequenceSuperNames must list names in the same order
                                    // as superitems.
                                    String VendorID = Application.getInstance().adminGroupList().superitems.get(which).VendorID;
                                    MainSmartLockActivity.getInstance().showHotelAdmin(VendorID);
                                }
                            });

                            // The chooser cannot be dismissed by tapping outside it. Only Cancel
                            // or picking an entry closes it.
                            builder.setCancelable(false);
                            AlertDialog dialog = builder.show();
                        }

                    }
                }
            });
        }

        // Login state changes only the alpha: 0.5 when logged out, 1 when logged in. The buttons
        // stay enabled and clickable in both cases, so presses reach the listeners, which show the
        // login prompt.
        if (Application.getInstance().isLogined() == false)

        {
            MapButton.setEnabled(true);
            AddButton.setEnabled(true);
            MapButton.setAlpha(0.5f);
            MapButton.setClickable(true);
            AddButton.setAlpha(0.5f);
            AddButton.setClickable(true);
            DeleteButton.setAlpha(0.5f);
            DeleteButton.setClickable(true);
            fabadd_.setEnabled(true);
            fabadd_.setClickable(true);
        } else {
            MapButton.setEnabled(true);
            AddButton.setEnabled(true);
            MapButton.setAlpha(1f);
            MapButton.setClickable(true);
            AddButton.setAlpha(1f);
            AddButton.setClickable(true);
            DeleteButton.setAlpha(1f);
            DeleteButton.setClickable(true);
            fabadd_.setEnabled(true);
            fabadd_.setClickable(true);
        }


        // The net result is that DeleteButton always ends up VISIBLE, because of the unconditional
        // call below, whatever the login and internet state. EditButton stays INVISIBLE.
        DeleteButton.setVisibility(View.INVISIBLE);
        DeleteButton.setVisibility(View.GONE);
        EditButton.setVisibility(View.INVISIBLE);
        if (Application.getInstance().isLogined() && Application.getInstance().hasInternet())
        {
            DeleteButton.setVisibility(View.VISIBLE);
        }
        DeleteButton.setVisibility(View.VISIBLE);

        list = (ExpandableListView) v.findViewById(R.id.exlistView);

        // The first load runs here. RefreshButton is assigned just after, which works only because
        // startdb does not touch it.
        startdb();

        RefreshButton = (ImageButton) v.findViewById(R.id.buttonRefresh);
        // Unlike the floating refresh button, this one syncs without checking which fragment is
        // active. Only the no-network callback stops the progress directly.
        RefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                MainSmartLockActivity.getInstance().StartProgress("");            //Refresh
                Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {

                    @Override
                    public void onNotnetwork() {
                        MainSmartLockActivity.getInstance().StopProgress();
                    }

                    @Override
                    public void OnStart() {
                    }

                    @Override
                    public void OnEnd() {
                        // When the sync ends, the buttons are enabled or disabled from live
                        // connectivity through setNetwork. If Application reports internet, an
                        // offer to refresh again is shown.
                        boolean internetexist = true;
                        // A connectivity status of 0 counts as no connection; any other value
                        // counts as connected.
                        internetexist = NetworkUtil.getConnectivityStatus(getActivity()) != 0;
                        setNetwork(internetexist);
                        if (Application.getInstance().hasInternet())    //Refresh
                            MainSmartLockActivity.getInstance().showNetworkMessage(getActivity().getString(R.string.Pressrefreshtogetchanges), "Refresh", 8000,
                                    new MainSmartLockActivity.CallBackNetworkMessage() {

                                        @Override
                                        public void OnCompleted() {
                                            // The follow-up sync from the message runs only while
                                            // a DoorsExtFragment is the active fragment.
                                            if (MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment) {
                                                MainSmartLockActivity.getInstance().StartProgress("");            //Refresh
                                                Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {

                                                    @Override
                                                    public void onNotnetwork() {
                                                        MainSmartLockActivity.getInstance().StopProgress();
                                                    }

                                                    @Override
                                                    public void OnStart() {
                                                    }

                                                    @Override
                                                    public void OnEnd() {
                                                    }

                                                    @Override
                                                    public void OnProgress() {
                                                    }

                                                    @Override
                                                    public void OnNotUserID() {
                                                    }

                                                    @Override
                                                    public void OnNotActivate() {
                                                    }

                                                });
                                            }
                                        }
                                    });
                    }

                    @Override
                    public void OnProgress() {
                    }

                    @Override
                    public void OnNotUserID() {
                    }

                    @Override
                    public void OnNotActivate() {
                    }

                });
            }
        });

        return v;

    }

    /**
     * Public entry point for a redraw. It does the same work as startdb.
     */
    public void refreshTable() {
        startdb();
    }

    /**
     * Rebuilds the data source, the adapter and the list listeners from scratch on every call. Any
     * exception is logged and leaves the previous adapter on screen. The progress indicator
     * is stopped on every call, before the database is read.
     */
    private void startdb() {
        // Applies the same login-based alpha as onCreateView, with every button left enabled and
        // clickable.
        if (Application.getInstance().isLogined() == false)

        {
            MapButton.setEnabled(true);
            AddButton.setEnabled(true);
            MapButton.setAlpha(0.5f);
            MapButton.setClickable(true);
            AddButton.setAlpha(0.5f);
            AddButton.setClickable(true);
            DeleteButton.setAlpha(0.5f);
            DeleteButton.setClickable(true);
        } else {
            MapButton.setEnabled(true);
            AddButton.setEnabled(true);
            MapButton.setAlpha(1f);
            MapButton.setClickable(true);
            AddButton.setAlpha(1f);
            AddButton.setClickable(true);
            DeleteButton.setAlpha(1f);
            DeleteButton.setClickable(true);
        }
        MainSmartLockActivity.getInstance().StopProgress();
        boolean isSyncKlitronsing = Application.getInstance().isSyncKlitronsing().booleanValue();
        try {
            datasource = new LatchesDataSource(getActivity());
            if (datasource != null) {

                // The size of this list drives both the search-row threshold and whether Edit and
                // Delete are enabled.
                List<LatchListItem> latchs = this.datasource.getFromList();

                final int min_count_for_show = 10;
                // For example, 11 entries show the search row and 10 leave it as it was. This
                // method only ever shows the row and never hides it again.
                if (latchs.size() > min_count_for_show) {
                    searchlayout.setVisibility(View.VISIBLE);
                }

                String[] from = new String[]{"UName", "Name", "MD"};

                // The adapter takes the delete-mode flag at construction, which is why every mode
                // change goes through a full rebuild.
                dataAdapter = new DoorsExpandableListAdapterNew(getActivity(), mode == DoorsExtFragment.Tmode.Delete);
                Log.d("dataAdapter", "Create dataAdapter");
                // The group position selects the handling: 0 is lock rows, 1 is admin-only items
                // and 2 is groups.
                list.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent, View v,
                                                int groupPosition, int childPosition, long id) {
                        switch (groupPosition) {
                            case 0:
                                if (dataAdapter != null) {
                                    if (mode == DoorsExtFragment.Tmode.Delete) {
                                        // childPosition indexes the adapter's Latchs list. In
                                        // Delete mode, admin rows return early and cannot be
                                        // removed.
                                        LatchListItem latchItem = dataAdapter.Latchs.get(childPosition);
                                        if (latchItem == null)
                                            return false;

                                        if (latchItem.isAdmin())
                                            return false;

                                        final Long rowId = latchItem.ID;
                                        final String name = latchItem.uName;
                                        // Unlike the flat item handler, confirming here sends the
                                        // removal at once rather than adding the ID to DeleteList.
                                        // A wait dialog stays up until the request's callback.
                                        if (!DeleteList.contains(rowId)) {

                                            new AlertDialog.Builder(parent.getContext())
                                                    .setTitle("Remove '" + name + "'")
                                                    .setMessage(getString(R.string.doyoureallywanttoremove) + " '" + name + "' ?")
                                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                            final ProgressDialog dialog2 = new ProgressDialog(getActivity());
                                                            dialog2.setMessage(DoorsFragmentNew.this.getString(R.string.please_wait));
                                                            dialog2.show();
                                                            // On no network or an error, only the wait dialog is
                                                            // closed and the local data is left as it was. On
                                                            // success, a sync starts with empty callbacks.
                                                            AzureLib.getInstance().Activeklitroninstalled(latchItem.CloudID_, 2, new AzureLib.CallBackDeleteUser() {

                                                                @Override
                                                                public void onNotnetwork() {
                                                                    dialog2.dismiss();

                                                                }

                                                                @Override
                                                                public void onGetError(String errorCodes) {

                                                                    dialog2.dismiss();

                                                                }

                                                                @Override
                                                                public void OnGetCompleted(String CloudID) {
                                                                    dialog2.dismiss();
                                                                    MainSmartLockActivity.getInstance().StartProgress("");

                                                                    boolean isSyncKlitronsing = Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {
                                                                        @Override
                                                                        public void OnStart() {
                                                                        }

                                                                        @Override
                                                                        public void OnEnd() {
                                                                        }

                                                                        @Override
                                                                        public void OnProgress() {
                                                                        }

                                                                        @Override
                                                                        public void OnNotUserID() {
                                                                        }

                                                                        @Override
                                                                        public void OnNotActivate() {
                                                                        }

                                                                        @Override
                                                                        public void onNotnetwork() {
                                                                        }
                                                                    });
                                                                }
                                                            });

                                                            if (DeleteList.isEmpty() == false) {

                                                            }
                                                        }
                                                    })
                                                    .setNegativeButton(R.string.no, null).show();
                                        } else {
                                            // rowId is a boxed Long, so this removes the matching
                                            // ID value from the list.
                                            DeleteList.remove(rowId);

                                            startdb();


                                        }
                                    } else {
                                        LatchListItem latchItem = dataAdapter.Latchs.get(childPosition);
                                        if (latchItem != null) {
                                            // In Normal mode, a role-1 row that is not admin opens
                                            // the settings dialog if it is not in a group, or a
                                            // message if it is. Every other row opens the edit
                                            // screen.
                                            if (latchItem.role == 1 && !latchItem.isAdmin()) {
                                                if (latchItem.isInGroup() == false) {
                                                    showDialog(latchItem.klitronID, latchItem.CloudID_);

                                                } else {
                                                    MainSmartLockActivity.getInstance().showMessageOk("", "This lock is managed only by the administrator.");

                                                }

                                            } else {
                                                MainSmartLockActivity.getInstance().showEditKlitronFragment(latchItem.ID);
                                            }
                                        }
                                    }
                                }
                                break;
                            case 1: {
                                AzureLib.klitrons adminItem = Application.getInstance().adminOnlyList.get(childPosition);
                            }
                            break;
                            case 2: {
                                // Group rows with vtype 1 open the hotel groups screen with an
                                // empty argument. Any other vtype opens that group's lock list.
                                KlitronGroups groupItem = Application.getInstance().adminGroupList().items.get(childPosition);
                                if (groupItem != null) {

                                    if (groupItem.vtype == 1) {
                                        MainSmartLockActivity.getInstance().showHotelGroups("");
                                    } else
                                        MainSmartLockActivity.getInstance().showGroupKltrons(groupItem);
                                }
                            }
                            break;
                        }

                        // Every child click returns false, which reports the click as not handled.
                        return false;
                    }
                });
                list.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {

                    }
                });
                list.setAdapter(dataAdapter);

                // A newly set adapter starts with its groups collapsed, so all three groups are
                // expanded again after each rebuild.
                list.expandGroup(0);
                list.expandGroup(1);
                list.expandGroup(2);
                list.setChoiceMode(ExpandableListView.CHOICE_MODE_SINGLE);
                // Assign the event Handler - when the user clicks on the
                // List Row
                list.setOnItemClickListener(itemlistener);


                // With no entries, Edit and Delete are disabled. With one or more, both are
                // enabled again.
                if (latchs.size() == 0) {
                    EditButton.setEnabled(false);
                    DeleteButton.setEnabled(false);
                } else {
                    EditButton.setEnabled(true);
                    DeleteButton.setEnabled(true);

                }
            }

        } catch (Exception ex) {
            // Any failure during the rebuild is logged here and the method returns normally.
            Log.e("DoorsFragmentNew", "startdb failed", ex);
        }

    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction that shows the new
     * one, so only one stays on screen. The back stack entry lets Back pop it. The dialog cannot
     * be cancelled by tapping outside.
     */
    void showDialog(String klitronID, String cloudID) {
        boolean show_as_edit = false;

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment newFragment = settingsKlitrownSimpleDialog.newInstance(klitronID, cloudID, false);
        newFragment.setCancelable(false);
        newFragment.show(ft, "dialog");
    }

    public void startWait() {
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Runs on the UI thread because the rebuild touches views, so this can be called from
     * background callbacks. A wait dialog, if set, is dismissed before the rebuild.
     */
    public void stoptWait() {
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.dismiss();
                refreshTable();
            }
        });
    }

    /**
     * Starts a sync under the progress indicator and acts on its boolean result. When the call
     * returns false and Application reports internet, the user is offered a Refresh action that
     * starts another sync.
     */
    public void needRefreshKlitrons() {
        MainSmartLockActivity.getInstance().StartProgress("");            //Sync Klitrons
        boolean status = Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {

            @Override
            public void OnStart() {
            }

            @Override
            public void OnEnd() {

            }

            @Override
            public void OnProgress() {
            }

            @Override
            public void OnNotUserID() {
            }

            @Override
            public void OnNotActivate() {
            }

            // Only the no-network callback stops the progress started above.
            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
            }
        });
        if (!status && Application.getInstance().hasInternet())
            MainSmartLockActivity.getInstance().showNetworkMessage(getActivity().getString(R.string.Pressrefreshtogetchanges),
                    "Refresh", 8000,
                    new MainSmartLockActivity.CallBackNetworkMessage() {

                        @Override
                        public void OnCompleted() {
                            // The sync from the Refresh action starts progress, and all of its
                            // callbacks are empty.
                            MainSmartLockActivity.getInstance().StartProgress("");            //Refresh
                            Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {

                                @Override
                                public void onNotnetwork() {
                                }

                                @Override
                                public void OnStart() {
                                }

                                @Override
                                public void OnEnd() {
                                }

                                @Override
                                public void OnProgress() {
                                }

                                @Override
                                public void OnNotUserID() {
                                }

                                @Override
                                public void OnNotActivate() {
                                }

                            });
                        }
                    });
    }

    /**
     * Enables or disables all five buttons together, unlike startdb, which leaves them enabled. It
     * needs every button assigned, so it should only run after onCreateView. For example, with
     * network but logged out, Add, Edit and Delete are dimmed to 0.5 while Map and Refresh stay at
     * 1.0.
     */
    public void setNetwork(boolean isnetwork) {
        AddButton.setEnabled(isnetwork);
        EditButton.setEnabled(isnetwork);
        DeleteButton.setEnabled(isnetwork);
        MapButton.setEnabled(isnetwork);
        RefreshButton.setEnabled(isnetwork);
        if (isnetwork) {
            if (Application.getInstance().isLogined()) {
                AddButton.setAlpha(1.0f);
                EditButton.setAlpha(1.0f);
                DeleteButton.setAlpha(1.0f);
            } else {
                AddButton.setAlpha(0.5f);
                EditButton.setAlpha(0.5f);
                DeleteButton.setAlpha(0.5f);
            }
            MapButton.setAlpha(1.0f);
            RefreshButton.setAlpha(1.0f);
        } else {
            AddButton.setAlpha(0.5f);
            EditButton.setAlpha(0.5f);
            DeleteButton.setAlpha(0.5f);
            MapButton.setAlpha(0.5f);
            RefreshButton.setAlpha(0.5f);
        }
    }

    /**
     * Reapplies only the login-based alpha that startdb and onCreateView set. The list itself is
     * not touched.
     */
    public void showAdminItems() {
        if (Application.getInstance().isLogined() == false)

        {

            MapButton.setEnabled(true);
            AddButton.setEnabled(true);
            MapButton.setAlpha(0.5f);
            MapButton.setClickable(true);
            AddButton.setAlpha(0.5f);
            AddButton.setClickable(true);
            DeleteButton.setAlpha(0.5f);
            DeleteButton.setClickable(true);
        } else {
            MapButton.setEnabled(true);
            AddButton.setEnabled(true);
            MapButton.setAlpha(1f);
            MapButton.setClickable(true);
            AddButton.setAlpha(1f);
            AddButton.setClickable(true);
            DeleteButton.setAlpha(1f);
            DeleteButton.setClickable(true);
        }

    }

    /**
     * Nested mode enum. This class's mode field and all of its comparisons use
     * DoorsExtFragment.Tmode instead.
     */
    public enum Tmode {
        Normal,
        Edit,
        Delete
    }
}
