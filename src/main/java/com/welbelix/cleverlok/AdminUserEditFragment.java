/*
 * Loads one installed-device record for a user and lets the screen change its role, remote option,
 * history visibility, active state, email receiver and account email. newInstance packs the
 * arguments, onCreate unpacks them into fields, and onCreateView binds the views, hides every data
 * row and calls reload. reload fetches records through AzureLib.GetAdminKlitrons and fills the
 * rows from the first one. Only after that does it attach the switch listeners, each of which
 * sends one backend request under its own progress dialog. The record is kept in the item field,
 * which the time-limit handlers read and the role listener updates. goBack picks the users screen
 * from RowID and Groupid.
 */
package com.welbelix.cleverlok;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.klitronInstalledext;
import com.welbelix.lib.emailutils;

import java.util.List;

public class AdminUserEditFragment extends Fragment {
    private LinearLayout LayoutTop;
    private LinearLayout Layout1;
    private LinearLayout Layout2;
    private LinearLayout Layout3;
    private LinearLayout Layout4;
    private LinearLayout Layout5;
    private LinearLayout Layout6;
    private LinearLayout Layout7;
    private LinearLayout Layoutemail;
    private TextView textViewHeader;
    private TextView textViewHeader1;
    private TextView textViewHeader2;
    private TextView textViewHeader3;
    private TextView textViewHeader4;
    private TextView textViewHeader5;
    private TextView textViewHeader6;
    private TextView textViewHeader7;
    private TextView textView1;
    private TextView textView2;
    private TextView textView3;
    private TextView textView4;
    private TextView textView5;
    private TextView textView6;
    /**
     * Shown only while the email field holds a valid address that differs from the one displayed
     * in textView1.
     */
    private Button buttonSendEmail;
    private EditText editTextEmail;
    private Button buttonEdit;
    private CheckBox checkBoxPublic;
    private Button removeuserbutton;
    /**
     * Null until reload's result callback stores the first record; both time-limit handlers pass
     * its expmetadata on.
     */
    private klitronInstalledext item=null;
    private LinearLayout layoutPublicPrivate;
    private Switch switchPublicPrivate;
    private Switch switchActive;
    private LinearLayout layoutekeystatus;
    private TextView textviewHeaderekeystatus;
    private Switch switcheKeystatus;
    /**
     * After onCreate with arguments this is never null, because a null or empty value becomes "".
     * goBack returns without navigating when it is empty and RowID is -1.
     */
    private String Groupid;
    private LinearLayout layouthistorypublic;
    private TextView textviewhistorypublic;
    private Switch switchHistorypublic;
    /**
     * Opens the time-limit screen; it sits in layoutLimeted, which only debug users see.
     */
    private Button buttonlimeted;
    private Switch switchlimeted;

    /**
     * Read from the "showOnly" argument and only forwarded to showUserLimitedItem.
     */
    private boolean showonly=false;

    /**
     * Shown for guest records (roles 1) and hidden for admins and standard users, both when the
     * record loads and after a role change.
     */
    private FloatingActionButton fabtimelimit;

    private Switch switchRemote;
    private LinearLayout LayoutRemote;
    private TextView textViewHeaderRemote;
    private LinearLayout layoutLimeted;

    private String userid;
    /**
     * Assigned only when the argument is non-empty, so otherwise it stays null; it is used by the
     * group branch of goBack and by the time-limit screen.
     */
    private String klitronid;
    /**
     * Taken from the "rowID" argument; the value -1 makes goBack navigate by group instead of by
     * row.
     */
    private long RowID;
    /**
     * Defaults to "" when the argument is absent; forwarded to the time-limit screen and the
     * group-based users screen.
     */
    String kname;

    /**
     * The values are stored under keys that onCreate reads back, so a key renamed here must be
     * renamed there too.
     */
    public static AdminUserEditFragment newInstance(String userid,
                                                    boolean currentOnly,
                                                    String Groupid,
                                                    String klitronid,
                                                    long elementid,
                                                    String kname) {
         AdminUserEditFragment f = new AdminUserEditFragment();
        Bundle b = new Bundle();
        b.putString("userid", userid);
        b.putBoolean("showOnly", currentOnly);
        // A null group is stored as "" because onCreate calls length() on this value.
        if (Groupid == null) {
            b.putString("Groupid", "");
        } else {
            b.putString("Groupid", Groupid);
        }
        b.putString("klitronid", klitronid);
        b.putLong("rowID", elementid);
        b.putString("kname",kname);

        f.setArguments(b);
        return f;
    }

    /**
     * Copies the arguments into fields; without arguments every field keeps its default, so RowID
     * is 0 and the strings are null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            RowID = getArguments().getLong("rowID");
            userid = getArguments().getString("userid");
            showonly = getArguments().getBoolean("showOnly");
            // Both branches give Groupid the argument's text, so an empty argument simply leaves
            // Groupid as "".
            if (getArguments().getString("Groupid").length() > 0) {
                Groupid = getArguments().getString("Groupid");
            } else {
                Groupid="";
            }
            // There is no else branch, so an empty klitronid argument leaves the field null.
            if (getArguments().getString("klitronid").length() > 0) {
                klitronid = getArguments().getString("klitronid");

            }
            kname = getArguments().getString("kname", "");
        }

    }

    /**
     * Binds every view, hides the data rows and the remote row, wires the edit and time-limit
     * handlers and then starts reload. It returns the view before any data has arrived.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_admin_user_edit, container, false);


        LayoutRemote = rootView.findViewById(R.id.LayoutRemote);
        textViewHeaderRemote = rootView.findViewById(R.id.textViewHeaderRemote);
        switchRemote = rootView.findViewById(R.id.switchRemote);
        // Stays hidden until reload's result decides; both role branches there show it.
        LayoutRemote.setVisibility(View.GONE);

        fabtimelimit = rootView.findViewById(R.id.fabtimeLimit);

        LayoutTop=rootView.findViewById(R.id.LayoutTop);
        LayoutTop.setVisibility(View.GONE);
        textViewHeader = rootView.findViewById(R.id.textViewHeader);
        Layout1 = rootView.findViewById(R.id.Layout1);
        textViewHeader1 = rootView.findViewById(R.id.textViewHeader1);
        textView1 = rootView.findViewById(R.id.textView1);
        Layout2 = rootView.findViewById(R.id.Layout2);
        textViewHeader2 = rootView.findViewById(R.id.textViewHeader2);
        textView2 = rootView.findViewById(R.id.textView2);
        Layout3 = rootView.findViewById(R.id.Layout3);
        textViewHeader3 = rootView.findViewById(R.id.textViewHeader3);
        textView3 = rootView.findViewById(R.id.textView3);
        Layout4 = rootView.findViewById(R.id.Layout4);
        textViewHeader4 = rootView.findViewById(R.id.textViewHeader4);
        textView4 = rootView.findViewById(R.id.textView4);
        Layout5 = rootView.findViewById(R.id.Layout5);
        textViewHeader5 = rootView.findViewById(R.id.textViewHeader5);
        textView5 = rootView.findViewById(R.id.textView5);
        Layout6 = rootView.findViewById(R.id.Layout6);
        textViewHeader6 = rootView.findViewById(R.id.textViewHeader6);
        textView6 = rootView.findViewById(R.id.textView6);
        Layout7 = rootView.findViewById(R.id.Layout7);
        textViewHeader7 = rootView.findViewById(R.id.textViewHeader7);
        Layoutemail = rootView.findViewById(R.id.Layoutemail);
        editTextEmail = rootView.findViewById(R.id.editTextEmail);
        buttonSendEmail = rootView.findViewById(R.id.buttonSendEmail);
        buttonEdit = rootView.findViewById(R.id.buttonEdit);
        checkBoxPublic = rootView.findViewById(R.id.checkBoxPublic);
        removeuserbutton=rootView.findViewById(R.id.removeuserbutton);
        switchPublicPrivate=rootView.findViewById(R.id.switchPublicPrivate);
        switchActive=rootView.findViewById(R.id.switchActive);
        layoutekeystatus=rootView.findViewById((R.id.Layoutekeystatus));
        textviewHeaderekeystatus=rootView.findViewById(R.id.textViewHeaderekeystatus);
        switcheKeystatus=rootView.findViewById(R.id.switchekeystatus);
        layouthistorypublic=rootView.findViewById(R.id.Layouthistorypublic);
        textviewhistorypublic=rootView.findViewById(R.id.textViewhistorypublic);
        switchHistorypublic=rootView.findViewById(R.id.switchhistorypublic);

        buttonlimeted =rootView.findViewById(R.id.buttonLimeted);
        switchlimeted=rootView.findViewById(R.id.switchLimeted);
        layoutLimeted=rootView.findViewById(R.id.LayoutLimeted);

        // Every data row starts hidden, so nothing but the header shows until a record arrives. On
        // no network or an error they stay hidden. reload shows rows 1 to 6, the key status row
        // and the history row, and shows row 7 only for non-admin records.
        Layout1.setVisibility(View.GONE);
        Layout2.setVisibility(View.GONE);
        Layout3.setVisibility(View.GONE);
        Layout4.setVisibility(View.GONE);
        Layout5.setVisibility(View.GONE);
        Layout6.setVisibility(View.GONE);
        Layout7.setVisibility(View.GONE);
        layouthistorypublic.setVisibility(View.GONE);
        layoutekeystatus.setVisibility(View.GONE);
        Layoutemail.setVisibility(View.GONE);
        buttonSendEmail.setVisibility(View.GONE);
        removeuserbutton.setVisibility(View.GONE);
        // The checkbox ignores taps until buttonEdit is pressed. reload later hides it, yet its
        // listener still sends UpdatePublic whenever its state changes.
        checkBoxPublic.setClickable(false);
        textView3.setVisibility(View.GONE);
        textViewHeader3.setText(R.string.publicprivate);
        checkBoxPublic.setText(getString(R.string.publicn));
        // Bound here but shown only after getEmaiEnable answers inside reload.
        layoutPublicPrivate = rootView.findViewById(R.id.LayoutPublicPrivate);




        // Reads item.expmetadata, so it needs a loaded record.
        buttonlimeted.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainSmartLockActivity.getInstance().showUserLimitedItem(userid,showonly,Groupid,klitronid,RowID,kname,item.expmetadata);
            }
        });

        // Enters edit mode: the edit button hides itself, the checkbox becomes tappable and the
        // activate/deactivate button appears.
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonEdit.setVisibility(View.GONE);
                buttonSendEmail.setVisibility(View.GONE);
                checkBoxPublic.setClickable(true);
                removeuserbutton.setVisibility(View.VISIBLE);

            }
        });
        // reload only starts the request and its callback fills the screen later, so the handlers
        // here can run while item is still null.
        reload();

        // The time-limit layout is kept only for debug users.
        if (Application.isDebugUser() == false) {
            layoutLimeted.setVisibility(View.GONE);
        }

        fabtimelimit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps that come before reload has stored a record.
                if (item == null) return;
                MainSmartLockActivity.getInstance().showUserLimitedItem(userid,showonly,Groupid,klitronid,RowID,kname,item.expmetadata);
            }
        });


        return  rootView;
    }

    /**
     * Shows a progress dialog and asks AzureLib.GetAdminKlitrons for the records of userid,
     * passing an empty second argument. On no network or an error only the dialog closes and the
     * rows stay hidden. An empty list shows a message and leaves through goBack. Otherwise the
     * first record fills the screen, and every listener is attached inside this callback, so they
     * all capture that record.
     */
    private void reload()
    {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());

        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.show();
        AzureLib.getInstance().GetAdminKlitrons(userid,"", new AzureLib.CallBackKlitroninstalledExt() {
            @Override
            public void onNotnetwork() {
                progressDialog.dismiss();
            }

            @Override
            public void OnError(String s,Exception e) {
                progressDialog.dismiss();
            }

            @Override
            public void OnGetklitroninstalled(List<klitronInstalledext> items) {
                // Only the first record is used; any further entries in the list are ignored.
                if (items.size() >0) {
                    final klitronInstalledext item = items.get(0);
                    // The local variable shadows the field, but both refer to the same object. A
                    // roles change made by the key status listener is therefore seen by the remote
                    // listener and by the time-limit handlers alike.
                    AdminUserEditFragment.this.item=item;

                    textViewHeader.setText(item.Name);
                    textView1.setText(item.useremail);
                    textView2.setText(item.uName);
                    editTextEmail.setText(item.useremail);
                    Layout1.setVisibility(View.VISIBLE);
                    Layout2.setVisibility(View.VISIBLE);
                    // The user id and device id are captured for the two UpdatePublic calls below.
                    // CloudID, captured next, identifies the record for the role, remote and
                    // active calls.
                    final String AccoundUserid = item.userid;
                    final String aklitronid = item.klitronid;

                    Layout3.setVisibility(View.VISIBLE);

                    Layout4.setVisibility(View.VISIBLE);
                    textView4.setText(item.nickname);
                    Layout5.setVisibility(View.VISIBLE);
                    textView5.setText(item.firstname);
                    Layout6.setVisibility(View.VISIBLE);
                    textView6.setText(item.lastname);
                    final String CloudID = item.CloudID;
                    // The extra row appears only for non-admin records, where isadmin is not 1.
                    if (item.isadmin!=1) {
                        Layout7.setVisibility(View.VISIBLE);

                    }

                    // Admin records show the key status switch disabled and dimmed, so their role
                    // cannot be changed from here.
                    if (item.isadmin==1) {
                        switcheKeystatus.setEnabled(false);
                        switcheKeystatus.setAlpha(0.5f);
                    } else {
                        switcheKeystatus.setEnabled(true);
                        switcheKeystatus.setAlpha(1f);
                    }
                    layoutekeystatus.setVisibility(View.VISIBLE);
                    layouthistorypublic.setVisibility(View.VISIBLE);
                    // Defaults are reset first and the branches below overwrite them. All these
                    // setChecked calls run before any listener is attached, so filling the screen
                    // sends nothing to the backend.
                    textviewHeaderekeystatus.setText("");
                    textviewhistorypublic.setText("");
                    switcheKeystatus.setChecked(false);
                    fabtimelimit.setVisibility(View.VISIBLE);
                    // There are three cases. isadmin 1 gives a checked key switch, the admin text
                    // and no time-limit button. Otherwise roles 1 gives the guest text, an
                    // unchecked key switch, the time-limit button and a dimmed remote row forced
                    // off. Any other roles value gives the standard text, a checked key switch and
                    // no time-limit button.
                    if (item.isadmin==1) {
                        switcheKeystatus.setChecked(true);
                        fabtimelimit.setVisibility(View.GONE);
                        textviewHeaderekeystatus.setText(R.string.ekeystatusadmin);
                        LayoutRemote.setVisibility(View.VISIBLE);
                        // remoteauthor sets the remote switch in both the admin and the non-admin
                        // branch.
                        if (item.remoteauthor) {
                            switchRemote.setChecked(true);
                        } else {
                            switchRemote.setChecked(false);
                        }
                    } else {
                        LayoutRemote.setVisibility(View.VISIBLE);
                        if (item.remoteauthor) {
                            switchRemote.setChecked(true);
                        } else {
                            switchRemote.setChecked(false);
                        }
                        if (item.roles==1) {
                            switcheKeystatus.setChecked(false);
                            textviewHeaderekeystatus.setText(R.string.ekeystatusgust);
                            fabtimelimit.setVisibility(View.VISIBLE);
                            // Disabling the LinearLayout does not disable the switch inside it,
                            // which is why the remote listener also rejects changes when roles is
                            // 1.
                            LayoutRemote.setAlpha(0.5f);
                            LayoutRemote.setEnabled(false);
                            switchRemote.setChecked(false);
                        } else {
                            switcheKeystatus.setChecked(true);
                            textviewHeaderekeystatus.setText(R.string.ekeystatusstandard);
                            fabtimelimit.setVisibility(View.GONE);
                            // Only the row's opacity depends on sendPhoneNumber; the switch stays
                            // usable either way.
                            if (item.sendPhoneNumber!=null && item.sendPhoneNumber.length() >0) {
                                LayoutRemote.setAlpha(1f);
                            } else {
                                LayoutRemote.setAlpha(0.5f);
                            }
                        }
                    }

                    switchHistorypublic.setChecked(false);
                    // The history switch shows the inverse of upublic: upublic true gives an
                    // unchecked switch and the private text. Its listener sends !isChecked, so
                    // turning the switch on stores upublic false.
                    if (item.upublic) {
                        switchHistorypublic.setChecked(false);
                        textviewhistorypublic.setText(R.string.historyreportprivate);
                    } else {
                        switchHistorypublic.setChecked(true);
                        textviewhistorypublic.setText(R.string.historyreportpublic);
                    }
                    switchRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView,final boolean isChecked) {
                            // Guests cannot turn remote on, so the switch is forced back off. If
                            // that changes its state, the listener runs once more with false,
                            // reaches this check again and returns, since setChecked to an
                            // unchanged value fires nothing.
                            if (item.roles==1) {
                                switchRemote.setChecked(false);
                                return;
                            }
                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.show();
                            // Kept so setCheckedQuietly can reattach this same listener after
                            // reverting the switch.
                            final CompoundButton.OnCheckedChangeListener self = this;
                            AzureLib.getInstance().setRemoteKlitron(item.CloudID, isChecked, new AzureLib.CallBackCompleted() {
                                @Override
                                public void onNotnetwork() {
                                    // Reverting without firing the listener keeps the restored
                                    // value from being sent again.
                                    setCheckedQuietly(switchRemote, !isChecked, self);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void OnCompleted(Exception exception) {
                                    progressDialog.dismiss();
                                    if (exception != null) {
                                        setCheckedQuietly(switchRemote, !isChecked, self);
                                    }
                                    // Runs whether or not the request failed: a record with no
                                    // remote phone number gets a yes/no dialog, and both answers
                                    // do nothing.
                                    if (item.remotephonenumber == null || item.remotephonenumber.length() <= 0) {
                                        MainSmartLockActivity.getInstance().ShowPrettyDialogMessageYesNO("", MainSmartLockActivity.getInstance().getString(R.string.theklitronhasnotremotenumber), new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
                                            @Override
                                            public void AnsYes() {

                                            }


                                            @Override
                                            public void AnsNo() {

                                            }
                                        });
                                    }
                                }
                            });
                        }
                    });


                    switcheKeystatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {

                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.show();
                            // Checked means standard (roles 0) and unchecked means guest (roles
                            // 1); for example, switching off sends 1.
                            int roles = 0;
                            if (isChecked==false) {
                                roles=1;
                            }

                            final CompoundButton.OnCheckedChangeListener self = this;
                            // The record is identified by CloudID; the callbacks decide whether
                            // the new switch state is kept or reverted.
                            AzureLib.getInstance().guestklitroninstalled(item.CloudID,roles, new AzureLib.CallBackCompleted() {
                                @Override
                                public void onNotnetwork() {
                                    // The listener is detached while reverting, so the reverted
                                    // value is not sent again.
                                    setCheckedQuietly(switcheKeystatus, !isChecked, self);
                                    // After any revert the time-limit button is shown, whichever
                                    // direction was attempted.
                                    fabtimelimit.setVisibility(View.VISIBLE);
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void OnCompleted(Exception exception) {
                                    // On success the text, the time-limit button and item.roles
                                    // follow the new state; moving to standard also hides the
                                    // remote row.
                                    if (exception == null) {
                                        if (isChecked==true) {
                                            textviewHeaderekeystatus.setText(R.string.ekeystatusstandard);
                                            fabtimelimit.setVisibility(View.GONE);
                                            LayoutRemote.setVisibility(View.GONE);

                                        } else {
                                            textviewHeaderekeystatus.setText(R.string.ekeystatusgust);
                                            fabtimelimit.setVisibility(View.VISIBLE);

                                        }
                                        if (isChecked) {
                                            // Updating the shared record makes the remote
                                            // listener's guest check follow the new role without a
                                            // reload.
                                            item.roles = 0;
                                        } else {
                                            item.roles = 1;
                                        }
                                        // The switch already holds isChecked, so this changes
                                        // nothing and does not fire the listener again.
                                        switcheKeystatus.setChecked(isChecked);
                                    } else {
                                        setCheckedQuietly(switcheKeystatus, !isChecked, self);
                                        fabtimelimit.setVisibility(View.VISIBLE);

                                    }
                                    progressDialog.dismiss();
                                }
                            });


                        }
                    });

                    switchHistorypublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                            // The label follows the switch at once. Whatever the request returns,
                            // only the dialog is closed afterwards.
                            if (isChecked) {
                                textviewhistorypublic.setText(R.string.historyreportpublic);
                            } else {
                                textviewhistorypublic.setText(R.string.historyreportprivate);
                            }
                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.show();
                            // Sends the inverse of isChecked as the public flag, matching the
                            // inverted display set when the record loaded.
                            AzureLib.getInstance().UpdatePublic(AccoundUserid, aklitronid, !isChecked, new AzureLib.CallBackCompleted() {
                                @Override
                                public void onNotnetwork() {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void OnCompleted(Exception exception) {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    });



                    // instcode 2 or 3 counts as inactive, and any other value shows the switch on.
                    // This runs before the listener is attached, so it sends nothing.
                    if (item.instcode != 2 && item.instcode != 3) {
                        switchActive.setChecked(true);
                    } else {
                        switchActive.setChecked(false);
                    }
                    switchActive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.show();
                            // The direction comes from isChecked. Unchecking sends 2 (deactivate)
                            // and checking sends 1 (activate). Success leaves the screen through goBack().
                            if (!isChecked) {
                                // On no network or an error only the dialog closes, and the switch
                                // keeps its new position.
                                AzureLib.getInstance().Activeklitroninstalled(CloudID, 2, new AzureLib.CallBackDeleteUser() {
                                    @Override
                                    public void onNotnetwork() {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onGetError(String errormessage) {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void OnGetCompleted(String result) {
                                        progressDialog.dismiss();
                                        goBack();
                                    }
                                });
                            } else {
                                AzureLib.getInstance().Activeklitroninstalled(CloudID, 1, new AzureLib.CallBackDeleteUser() {
                                    @Override
                                    public void onNotnetwork() {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void onGetError(String errormessage) {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void OnGetCompleted(String result) {
                                        progressDialog.dismiss();
                                        goBack();
                                    }
                                });

                            }

                        }
                    });


                    // INVISIBLE keeps the row's space while the email state loads. On no network
                    // or an error the row stays invisible and the public/private switch gets no
                    // listener.
                    layoutPublicPrivate.setVisibility(View.INVISIBLE);
                    AzureLib.getInstance().getEmaiEnable(item.klitronid, item.useremail, new AzureLib.CallBackGetID() {
                        @Override
                        public void onNotnetwork() {

                        }

                        @Override
                        public void OnGetKey(String result) {
                            layoutPublicPrivate.setVisibility(View.VISIBLE);
                            // A non-empty result counts as email receiving switched on for this
                            // device and address.
                            if (result != null && result.length() > 0) {
                                switchPublicPrivate.setChecked(true);
                                textViewHeader3.setText(R.string.publicprivateon);
                            } else {
                                switchPublicPrivate.setChecked(false);
                                textViewHeader3.setText(R.string.publicprivateoff);
                            }
                            // Attached after the initial setChecked above, so showing the loaded
                            // state sends nothing.
                            switchPublicPrivate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    if (isChecked) {
                                        textViewHeader3.setText(R.string.publicprivateon);
                                    } else {
                                        textViewHeader3.setText(R.string.publicprivateoff);
                                    }
                                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setMessage(getString(R.string.please_wait));
                                    progressDialog.show();
                                    // Checked adds the address as a receiver and unchecked deletes
                                    // it; every outcome only closes the dialog.
                                    if (isChecked) {
                                        AzureLib.getInstance().InsertUsertEmailReceiver(item.klitronid, item.useremail, new AzureLib.CallBackRegisterUser() {
                                            @Override
                                            public void onNotnetwork() {
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void OnGetKey(String key) {
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void onGetError(String err) {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    } else {
                                        AzureLib.getInstance().deleteEmailReceiver(item.klitronid, item.useremail, new AzureLib.CallBackExecCompleted() {
                                            @Override
                                            public void onNotnetwork() {
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void OnCompleted() {
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void OnError(Exception exception) {
                                                progressDialog.dismiss();
                                            }
                                        });
                                    }

                                }
                            });
                        }

                        @Override
                        public void onGetError(String errormessage) {

                        }
                    });
                    // The label names the opposite of the current state: an active record
                    // (instcode not 2 or 3) offers deactivation and an inactive one offers
                    // activation.
                    if (item.instcode != 2 && item.instcode != 3) {
                        removeuserbutton.setText(R.string.inactive);
                    } else {
                        removeuserbutton.setText(R.string.active);
                    }
                    // The hidden checkbox holds upublic directly, unlike the inverted history
                    // switch.
                    checkBoxPublic.setChecked(item.upublic);
                    checkBoxPublic.setVisibility(View.GONE);
                    removeuserbutton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the same codes as switchActive, sending 2 for active records
                            // and 1 for inactive ones, but shows no progress dialog. No network
                            // and errors do nothing, and only completion leaves through goBack.
                            if (item.instcode != 2 && item.instcode != 3) {
                                AzureLib.getInstance().Activeklitroninstalled(CloudID, 2, new AzureLib.CallBackDeleteUser() {
                                    @Override
                                    public void onNotnetwork() {

                                    }

                                    @Override
                                    public void onGetError(String errormessage) {

                                    }

                                    @Override
                                    public void OnGetCompleted(String result) {

                                        goBack();
                                    }
                                });

                            } else {
                                AzureLib.getInstance().Activeklitroninstalled(CloudID, 1, new AzureLib.CallBackDeleteUser() {
                                    @Override
                                    public void onNotnetwork() {

                                    }

                                    @Override
                                    public void onGetError(String errormessage) {

                                    }

                                    @Override
                                    public void OnGetCompleted(String result) {
                                        goBack();
                                    }
                                });
                            }
                        }
                    });

                    checkBoxPublic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                            progressDialog.setMessage(getString(R.string.please_wait));
                            progressDialog.show();
                            // Sends isChecked unchanged, because this checkbox mirrors upublic
                            // without inversion.
                            AzureLib.getInstance().UpdatePublic(AccoundUserid, aklitronid, isChecked, new AzureLib.CallBackCompleted() {
                                @Override
                                public void onNotnetwork() {
                                    progressDialog.dismiss();
                                }

                                @Override
                                public void OnCompleted(Exception exception) {
                                    progressDialog.dismiss();
                                }
                            });
                        }
                    });


                    TextWatcher filterTextWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                            // The button appears only when the text differs from the shown address
                            // and its trimmed form passes emailutils.isemailvalid. The comparison
                            // uses the untrimmed text, so the shown address plus a trailing space
                            // still counts as different.
                            if (editTextEmail.getText().toString().equals(textView1.getText().toString())==false && emailutils.isemailvalid(editTextEmail.getText().toString().trim())) {
                                buttonSendEmail.setVisibility(View.VISIBLE);
                            } else {
                                buttonSendEmail.setVisibility(View.GONE);
                            }

                        }
                    };
                    editTextEmail.addTextChangedListener(filterTextWatcher);

                   buttonSendEmail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Uses the same untrimmed comparison as the watcher, while the trimmed
                            // text is what gets sent.
                            if (editTextEmail.getText().toString().equals(textView1.getText().toString()) == false) {
                                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                progressDialog.setMessage(getString(R.string.please_wait));
                                progressDialog.show();

                                // Sends the new address with "" and 0 as the other two arguments;
                                // on no network only the dialog closes.
                                AzureLib.getInstance().UpdateAccountFinal(AccoundUserid,editTextEmail.getText().toString().trim(), "",0, new AzureLib.CallBackCompleted() {
                                    @Override
                                    public void onNotnetwork() {
                                        progressDialog.dismiss();
                                    }

                                    @Override
                                    public void OnCompleted(Exception exception) {
                                        if (exception==null) {
                                            // Later edits in the email field are compared against
                                            // this new address.
                                            textView1.setText(editTextEmail.getText().toString().trim());
                                            Layoutemail.setVisibility(View.GONE);
                                        } else {

                                            Layoutemail.setVisibility(View.GONE);
                                        }
                                        progressDialog.dismiss();
                                    }
                                });






                            }
                        }
                    });

                } else {
                    // An empty list shows a message with an empty title and text, then leaves the
                    // screen.
                    MainSmartLockActivity.getInstance().showMessageOk("","");
                    goBack();
                }
                // Runs in both branches; the requests started above use their own dialogs.
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Detaches the listener, sets the state and then attaches the given listener, so a
     * programmatic revert fires no callback. The caller must pass the listener that should stay
     * attached, because null leaves the switch without one.
     */
    private static void setCheckedQuietly(Switch s, boolean checked, CompoundButton.OnCheckedChangeListener listener) {
        s.setOnCheckedChangeListener(null);
        s.setChecked(checked);
        s.setOnCheckedChangeListener(listener);
    }

    /**
     * A RowID of -1 returns to the group's users list and needs a non-empty Groupid, otherwise it
     * returns without navigating. Any other RowID returns to the list for that row. For example,
     * RowID -1 with Groupid "" leaves this screen in place.
     */
    public void goBack() {
        if (RowID == -1) {
            if (Groupid == null) return;
            if (Groupid.length() == 0) return;

            MainSmartLockActivity.getInstance().showUsersFragment(klitronid,"",Groupid,kname);

        } else {
            MainSmartLockActivity.getInstance().showUsersFragment(RowID);

        }

    }

}
