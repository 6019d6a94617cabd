/*
 * Shows and saves the cloud settings of one lock: its name, welcome text, location flag,
 * remote-command account, email notifications and a printable barcode. onCreate reads the
 * arguments and, when they are given, loads the local latch row and the group. onCreateView binds
 * the views and starts two AzureLib loads whose replies set Remail and Rname; only when both have
 * replied is the progress stopped and editing enabled. Saving runs savedata, which sends the name
 * and settings to the server, then storeNotif, which adds or removes the email receiver only if
 * the switch differs from the loaded state, then showAdminMessage. Most paths end in _goBack,
 * which returns to the local or the admin edit screen.
 */
package com.welbelix.cleverlok;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.print.PrintHelper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.welbelix.utils.Log;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.KlitronGroups;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

import java.util.EnumMap;
import java.util.Map;

public class CloudSettingsFragment extends Fragment implements View.OnClickListener {

    LinearLayout linearLayoutGeog;
    LinearLayout linearLayoutPass;
    private TextView textView23;
    private EditText editTextLatitude;
    private TextView textView24;
    private EditText editTextLongitude;
    private Button buttonOK;
    private Button buttonCancel;
    EditText editTextPassword;
    EditText editTextPassword2;
    private String klitronid;
    private String cloudid;
    private LinearLayout notificationlayout;
    private TextView textViewpassword;
    Switch switchEmail;
    /**
     * Email-notification state read from the server when the screen loaded. storeNotif compares
     * the switch against it to decide whether to call the server at all. It stays null until the
     * email load replies.
     */
    private Boolean notify;
    Boolean isAdmin;
    private LinearLayout adminLayout;
    private ProgressBar progressbar;
    /**
     * Rname and Remail record that the name load and the email load have replied. Whichever reply
     * comes second finishes the loading, and savedata refuses to run until both are true.
     */
    Boolean Rname = false;
    Boolean Remail = false;
    /**
     * Sname and Semail record that the name update and the email-receiver change succeeded during
     * one save. savedata resets both before it sends anything.
     */
    Boolean Sname = false;
    Boolean Semail = false;
    EditText editText2;
    private TextView textView20;
    private LinearLayout barcodeLayout;
    private ImageView barcodeImageView;
    private Button printButton;
    private EditText walcomeEditText;
    private LinearLayout walcomelayout;
    private Switch switchLocation;
    private TextView textView19;
    Switch switchRemote;
    LinearLayout remoteuserlayout;
    /**
     * -1 means the screen has no local latch row, so latchItem stays null and no local NFC update
     * is made.
     */
    private long rowid = -1;
    private LatchListItem latchItem = null;
    private String kname = "";
    private String groupid="";
    private KlitronGroups klitronGroups = null;
    private String GroupDetailID="";
    EditText editTextremoteaccount;
    private LinearLayout unusedLayout;
    View view;
    /**
     * Opaque ARGB colours for the barcode pixels: set modules become BLACK and all others WHITE.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    /**
     * Packs every value into the argument Bundle under the keys that onCreate reads back, so a key
     * renamed here must also be renamed there.
     */
    public static CloudSettingsFragment newInstance(long rowid, String klitronid,String cloudid,String groupid, Boolean isAdmin,String kname,String GroupDetailID) {
        CloudSettingsFragment fragment = new CloudSettingsFragment();
        Bundle args = new Bundle();
        args.putString("klitronid", klitronid);
        args.putString("cloudid",cloudid);
        args.putBoolean("isAdmin",isAdmin);
        args.putLong("rowid",rowid);
        args.putString("GroupDetailID",GroupDetailID);
        args.putString("groupid",groupid);
        args.putString("kname",kname);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The framework re-creates fragments through this empty constructor, which is why all inputs
     * travel in the arguments Bundle rather than as constructor parameters.
     */
    public CloudSettingsFragment() {}



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            if (getArguments() != null) {


                klitronid = getArguments().getString("klitronid");
                cloudid = getArguments().getString("cloudid");
                // getBoolean returns false for a missing key, so isAdmin is non-null whenever
                // arguments exist; onCreateView unboxes it directly.
                isAdmin= getArguments().getBoolean("isAdmin");
                rowid=getArguments().getLong("rowid");
                kname = getArguments().getString("kname","");;
                groupid = getArguments().getString("groupid","");

                // onCreateView and findViews skip the latchItem fields when there is no row.
                if(rowid!=-1)
                {
                    // The local row is read once here, with the data source opened and closed
                    // around a single lookup; the fragment keeps only the resulting item.
                    LatchesDataSource latchesDataSource=new LatchesDataSource(MainSmartLockActivity.getInstance());
                    latchesDataSource.open();
                    latchItem=latchesDataSource.getLatchbyID(rowid);
                    latchesDataSource.close();

                }


                GroupDetailID = getArguments().getString("GroupDetailID","");
                kname = getArguments().getString("kname","");
                if(groupid!=null && groupid.length()>0)
                {
                    // After this, klitronGroups is only tested for null, by _goBack, to choose the
                    // admin edit screen when there is no local row.
                    klitronGroups = Application.getKlitronGroups(groupid);
                }




            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_cloud_settings, container,
                false);
        // findViews must run first: everything below uses the fields it binds, and it also applies
        // the logged-in state through setEnabled.
        findViews(v);
        if (!isAdmin ) {
            walcomelayout.setVisibility(View.GONE);
        }else
        {
            walcomelayout.setVisibility(View.VISIBLE);
        }
        // The password and location rows stay hidden and all text fields stay disabled until the
        // loads below reply and enable the name field. While the password row is hidden, savedata
        // sends an empty password.
        linearLayoutPass.setVisibility(View.GONE);
        linearLayoutGeog.setVisibility(View.GONE);
        editText2.setEnabled(false);
        editTextPassword.setEnabled(false);
        editTextPassword2.setEnabled(false);
        editTextLongitude.setEnabled(false);
        editTextLatitude.setEnabled(false);

        LinearLayout nfcLayout =(LinearLayout) v.findViewById(R.id.nfcLayout);
        nfcLayout.setVisibility(View.GONE);
        // The NFC row appears only when the local row holds a non-empty NFC serial;
        // KlitronLoadCallback can also show it from server data.
        if( latchItem!=null && latchItem.NFCsn!=null && latchItem.NFCsn.length()>0) {
            nfcLayout.setVisibility(View.VISIBLE);
        }
        Button clearNFCbutton =(Button) v.findViewById(R.id.clearNFCbutton);
        // Clearing works in two steps. First the local row's NFC value is blanked whenever there
        // is a local row, then the server is told. The row is hidden only when the server
        // confirms, so after an error or a missing-admin reply it stays visible.
        clearNFCbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LatchesDataSource ldb=new LatchesDataSource(getContext());
                if(rowid!=-1) {
                    ldb.open();
                    ldb.UpdateNFC(rowid, "");
                    ldb.close();
                }
                if(latchItem!=null)
                {
                    AzureLib.getInstance().updateNFC(latchItem.klitronID, false, "", new AzureLib.CallBackUpdateNFC() {

                        @Override
                        public void OnUpdated() {
                            nfcLayout.setVisibility(View.GONE);

                        }

                        @Override
                        public void OnError(Exception ex) {

                        }

                        @Override
                        public void OnNoAdmin() {

                        }
                    });
                }
            }
        });
        // The email switch stays disabled until both loads have replied, and is enabled then only
        // for a logged-in user.
        switchEmail.setEnabled(false);
        v.setEnabled(false);
        barcodeLayout.setVerticalGravity(View.GONE);
        // Kept so that KlitronLoadCallback can enable the whole view after a full load.
        view=v;
        isAdmin.booleanValue();

        progressbar.setVisibility(View.VISIBLE);
        progressbar.startActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }

        });
        // The shared progress started here is stopped by the second successful load reply or by
        // any failure reply, and each failure reply also leaves the screen.
        MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));
                    {
                        // First load: this user's email-receiver key for the lock. A non-empty key
                        // means notifications are on, and the result is kept in notify for
                        // storeNotif.
                        AzureLib.getInstance().getEmaiEnable(klitronid, Application.getUsername(), new AzureLib.CallBackGetID() {
                            @Override
                            public void onNotnetwork() {
                                progressbar.setVisibility(View.GONE);
                                MainSmartLockActivity.getInstance().StopProgress();
                                _goBack();

                            }


                                @Override
                            public void OnGetKey(String key) {
                                progressbar.setVisibility(View.GONE);
                                if(key!=null && key.length()>0) {
                                    switchEmail.setChecked(true);
                                    notify=true;
                                }else
                                {
                                    switchEmail.setChecked(false);
                                    notify=false;
                                }

                                Remail=true;
                                // Example: if the name load replied first, Rname is already true,
                                // so this reply makes both flags true and enables editing. If this
                                // reply comes first, Rname is still false and nothing more happens
                                // here.
                                if(Remail && Rname)
                                {
                                    MainSmartLockActivity.getInstance().StopProgress();

                                    if (Application.getInstance().isLogined()) {
                                        switchEmail.setEnabled(true);
                                        editText2.setEnabled(true);
                                    } else {
                                        switchEmail.setEnabled(false);
                                        switchEmail.setVisibility(View.GONE);
                                    }
                                }

                            }


                            @Override
                            public void onGetError(String msg) {
                                progressbar.setVisibility(View.GONE);
                                MainSmartLockActivity.getInstance().StopProgress();
                                MainSmartLockActivity.getInstance().showMessageOk("",msg);
                                _goBack();

                            }
                        });
                    }

        barcodeLayout.setVisibility(View.GONE);



        // Second load, keyed by cloudid. It fills the name, welcome text, location switch, remote
        // account and barcode, and shares the completion check with the email load above.
        AzureLib.getInstance().getKlitronNameUser(cloudid, new AzureLib.CallInfoInstallString() {
            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
                _goBack();
            }

            @Override
            public void OnFindKlitron(String klitronName, String KlitronPassword, String webSiteName, String walcome, int locateall, String tag, String remoteusername) {
                Rname=true;
                if(Remail && Rname)
                {
                    MainSmartLockActivity.getInstance().StopProgress();
                    if (Application.getInstance().isLogined()) {
                        switchEmail.setEnabled(true);
                        editText2.setEnabled(true);
                    } else {
                        switchEmail.setEnabled(false);
                        switchEmail.setVisibility(View.GONE);
                        editText2.setEnabled(false);

                    }
                }

                editText2.setText(klitronName);

                walcomeEditText.setText(walcome);

                // Only the value 1 turns the location switch on; 0 or any other value leaves it
                // off, which matches the flag savedata sends back.
                if(locateall==1){
                    switchLocation.setChecked(true);
                }else{
                    switchLocation.setChecked(false);
                }

                editTextremoteaccount.setText(remoteusername);
                try {
                    // The tag is drawn as a 400 by 200 CODE_128 barcode. A WriterException is only
                    // logged and leaves the image unchanged, and a null tag yields a null bitmap.
                    barcodeImageView.setImageBitmap(encodeAsBitmap(tag, BarcodeFormat.CODE_128, 400, 200));
                } catch (WriterException ex) {
                    Log.e("CloudSettingsFragment", ex.getMessage());
                }



            }

            @Override
            public void OnError(String error, Exception ex) {
                MainSmartLockActivity.getInstance().StopProgress();
                MainSmartLockActivity.getInstance().showMessageOk("",error);
                _goBack();

            }


        });
         switchRemote = (Switch) v.findViewById(R.id.switchRemote);
        // The listener only toggles the remote account row. The explicit visibility calls below
        // keep the row in step even when setChecked does not change the state and so fires no
        // event.
        switchRemote.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {

                    remoteuserlayout.setVisibility(View.VISIBLE);

                } else {
                    remoteuserlayout.setVisibility(View.GONE);

                }

            }
        });

        // The initial remote state comes from the local row: a stored remote phone number means
        // remote commands are on.
        if(latchItem!=null && latchItem.remotePhoneNumber!=null && latchItem.remotePhoneNumber.length()>0)
        {
            switchRemote.setChecked(true);

            remoteuserlayout.setVisibility(View.VISIBLE);

        }else
        {
            switchRemote.setChecked(false);

            remoteuserlayout.setVisibility(View.GONE);
        }


        return v;
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            // Any character above 0xFF, which lies outside ISO-8859-1, asks for UTF-8; otherwise
            // null means no character-set hint is passed. Example: "AB12" gives null, while a
            // string containing U+0100 gives "UTF-8".
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize,
                                   boolean filter) {
        // Taking the smaller of the two ratios keeps the aspect ratio and fits both sides within
        // maxImageSize. Example: a 400 by 200 bitmap with maxImageSize 100 gives ratio min(0.25,
        // 0.5) = 0.25 and a 100 by 50 result. A smaller image is enlarged the same way.
        float ratio = Math.min(
                (float) maxImageSize / realImage.getWidth(),
                (float) maxImageSize / realImage.getHeight());
        int width = Math.round((float) ratio * realImage.getWidth());
        int height = Math.round((float) ratio
                * realImage.getHeight());
        Bitmap newBitmap = Bitmap.createScaledBitmap(realImage, width,
                height, filter);
        return newBitmap;
    }




    /**
     * Binds the views into fields. setEnabled is called only after buttonOK, editText2 and
     * switchEmail are bound, because it uses them.
     */
    private void findViews(View v) {
        walcomelayout=(LinearLayout)v.findViewById(R.id.walcomelayout);
        walcomeEditText=(EditText)v.findViewById(R.id.walcomeEditText);
        switchLocation = (Switch) v.findViewById(R.id.switchLocation);
        textView19 = (TextView) v.findViewById(R.id.textView19);
        editText2 = (EditText) v.findViewById(R.id.editText2);
        textViewpassword = (TextView)v.findViewById(R.id.textViewpassword);
        editTextPassword = (EditText)v.findViewById(R.id.editTextPassword);
        editTextPassword2 = (EditText)v.findViewById(R.id.editTextPassword2);
        barcodeImageView=(ImageView)v.findViewById(R.id.barcodeImageView);
        textView20 = (TextView) v.findViewById(R.id.textView20);
        textView23 = (TextView) v.findViewById(R.id.textView23);
        editTextLatitude = (EditText) v.findViewById(R.id.editTextLatitude);
        textView24 = (TextView) v.findViewById(R.id.textView24);
        editTextLongitude = (EditText) v.findViewById(R.id.editTextLongitude);
        buttonOK = (Button)v.findViewById(R.id.buttonOK);
        buttonCancel = (Button)v.findViewById(R.id.buttonCancel);
        notificationlayout = (LinearLayout)v.findViewById(R.id.notificationLayout);
        progressbar = (ProgressBar)v.findViewById(R.id.progressBar2);
        progressbar.setVisibility(View.GONE);

        linearLayoutPass = (LinearLayout)v.findViewById(R.id.linearLayoutPass);
        linearLayoutGeog = (LinearLayout)v.findViewById(R.id.linearLayoutGeog);
        switchEmail = (Switch) v.findViewById(R.id.switchEmail);


        setEnabled();
        buttonOK.setOnClickListener(this);
        buttonCancel.setOnClickListener(this);
        printButton=(Button)v.findViewById(R.id.printButton);
        // The print button goes through a KlitronLoadCallback that holds this fragment and its NFC
        // row; the listener reaches print() through that callback's fragment.
        printButton.setOnClickListener(new PrintClickListener(new KlitronLoadCallback(this, (LinearLayout) v.findViewById(R.id.nfcLayout))));
        barcodeLayout = (LinearLayout)v.findViewById(R.id.barcodeLayout);

        adminLayout = (LinearLayout) v.findViewById(R.id.adminLayout);
        adminLayout.setVisibility(View.GONE);
        // The admin row shows only for a local latch that reports admin rights; a screen opened
        // without a local row never shows it.
        if(latchItem!=null && latchItem.isAdmin()) {
            adminLayout.setVisibility(View.VISIBLE);
        }
        remoteuserlayout=(LinearLayout)v.findViewById(R.id.remoteuserlayout);
        editTextremoteaccount=(EditText)v.findViewById(R.id.editTextremoteaccount);



    }

    /**
     * Applies the logged-in state. A user who is not logged in gets a message, a dimmed and
     * disabled OK button, a disabled name field and a hidden email switch. It is also called again
     * from showAdminItems.
     */
    private void setEnabled() {
        if (!Application.getInstance().isLogined()) {
            MainSmartLockActivity.getInstance().showNetworkMessage(getString(R.string.youmustloginfirst), "", 8000,null);

            buttonOK.setEnabled(false);
            buttonOK.setAlpha((float) 0.5);
            editText2.setEnabled(false);
            switchEmail.setEnabled(false);
            switchEmail.setVisibility(View.GONE);
        }
        else
        {
            buttonOK.setEnabled(true);
            buttonOK.setAlpha((float) 1);
            editText2.setEnabled(true);
            switchEmail.setEnabled(true);
        }

    }

    private void savedata(OnCallbackSaved callBack)
    {
        // Until both loads have replied there is nothing to save, so the caller leaves as after
        // a failed save.
        if(!Rname || !Remail)
        {
            callBack.Onerror();
            return;
        }
        String newname=editText2.getText().toString().trim();;
        String pass=editTextPassword.getText().toString().trim();
        String pass2=editTextPassword2.getText().toString().trim();

        // The two passwords are compared only while the password row is visible. A mismatch shows
        // a message and returns before any progress starts and without calling callBack, so the
        // user stays on the screen. When the row is hidden, the password sent is empty.
        if(linearLayoutPass.getVisibility()==View.VISIBLE)
        {
            if(!pass2.equals(pass))
            {
                MainSmartLockActivity.getInstance().showMessageOk("","");
                return;
            }
        }else
        {
            pass="";
        }


        // Cleared before the request so that the success message in storeNotif reflects only this
        // save.
        this.Sname=false;
        this.Semail=false;
        MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));
        String remoduser=editTextremoteaccount.getText().toString().trim();;
        String notificationID="";
        // With remote commands on, the remote account is sent together with this device's
        // notification ID; with them off, both are sent empty.
        if(switchRemote.isChecked())
        {
            notificationID=Application.getInstance().getDeviceNotificationID();
        }else
        {
            remoduser="";
        }

        String welcome=walcomeEditText.getText().toString();

        int locationflag=0;
        if(switchLocation.isChecked()){
            locationflag=1;
        }else{
            locationflag=0;
        }




        // Network loss only stops the progress and calls neither callback, so the screen stays
        // open. A server error reports Onerror, and the caller leaves.
        AzureLib.getInstance().updateKlitronAdminNamePassword(cloudid, klitronid, newname, pass,Application.getInstance().getUserID(),notificationID,welcome,locationflag,remoduser, new AzureLib.CallBackUpdateAccount() {
            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
            }

            @Override
            public void OnAddKlitronInGroup(String groupid,boolean remote) {

                    MainSmartLockActivity.getInstance().StopProgress();
                    // When an admin turns remote on but the server reports that the remote account
                    // was not added, a dialog says so. Saving continues only after the dialog
                    // closes, and then the same way as in the other branch.
                    if(isAdmin && !remote && switchRemote.isChecked())
                    {
                        MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK("", MainSmartLockActivity.getInstance().getString(R.string.theaccountthatreceivestheremotecommandswasnotfound), new MainSmartLockActivity.CallBackCloseMessage() {
                            @Override
                            public void OnClose() {
                                Sname=true;
                                storeNotif(new OnCallbackSaved() {
                                    @Override
                                    public void Onsaved() {
                                        callBack.Onsaved();
                                    }

                                    @Override
                                    public void Onerror() {
                                        callBack.Onerror();
                                    }
                                });

                            }
                        });
                    }else
                    {
                        Sname=true;
                        storeNotif(new OnCallbackSaved() {
                            @Override
                            public void Onsaved() {
                                callBack.Onsaved();

                            }

                            @Override
                            public void Onerror() {
                                callBack.Onerror();

                            }
                        });
                    }





            }

            @Override
            public void OnAddNotfoundRemoteUser(String msg) {

            }

            @Override
            public void OnError(String msg,Exception ex) {
                MainSmartLockActivity.getInstance().StopProgress();
                callBack.Onerror();

            }
        });

    }
    /**
     * OK saves and then leaves whatever the outcome; Cancel leaves without saving and stops any
     * running progress.
     */
    @Override
    public void onClick(View v) {
        if (v == buttonOK) {
            savedata(new OnCallbackSaved() {
                @Override
                public void Onsaved() {
                    {
                        _goBack();
                    }
                }

                @Override
                public void Onerror() {
                    {
                        _goBack();
                    }
                }
            });

        }
        else if (v == buttonCancel) {
            _goBack();
            MainSmartLockActivity.getInstance().StopProgress();
        }
    }

    /**
     * Changes the email receiver only if the switch differs from the state loaded into notify.
     * notify is non-null here because savedata requires Remail, which is set only after notify.
     * Network or server failures call cb.Onsaved so the caller still leaves, while success goes
     * through showAdminMessage and then _goBack.
     */
    private void storeNotif(OnCallbackSaved cb)
    {
        if((switchEmail.isChecked()!= notify))
        {
            if(switchEmail.isChecked()){
                AzureLib.getInstance().InsertUsertEmailReceiver(klitronid, Application.getInstance().getUsername(), new AzureLib.CallBackRegisterUser() {
                    @Override
                    public void onNotnetwork() {
                        MainSmartLockActivity.getInstance().StopProgress();
                        cb.Onsaved();
                    }

                    @Override
                    public void OnGetKey(String key) {

                            MainSmartLockActivity.getInstance().StopProgress();
                            Semail=true;
                            // Sname was set to true just before storeNotif was called, so whether
                            // the combined success message appears depends on this reply.
                            if(Sname && Semail)
                            {
                                MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.nameandpasswordupdated));
                            }
                        showAdminMessage(new OnCallbackSaved() {
                            @Override
                            public void Onsaved() {
                                _goBack();

                            }

                            @Override
                            public void Onerror() {
                                _goBack();

                            }
                        });

                    }


                    @Override
                    public void onGetError(String msg) {
                        MainSmartLockActivity.getInstance().StopProgress();
                        cb.Onsaved();
                    }
                });
            }else
            {
                // Switching off removes this user's receiver for the lock, with the same
                // completion handling as the insert above.
                AzureLib.getInstance().deleteEmailReceiver(klitronid, Application.getInstance().getUsername(), new AzureLib.CallBackExecCompleted() {
                    @Override
                    public void onNotnetwork() {
                        MainSmartLockActivity.getInstance().StopProgress();
                        cb.Onsaved();
                    }

                    @Override
                    public void OnError(Exception ex) {
                        MainSmartLockActivity.getInstance().StopProgress();
                        cb.Onsaved();
                    }

                    @Override
                    public void OnCompleted() {
                        MainSmartLockActivity.getInstance().StopProgress();
                        Semail=true;
                        if(Sname && Semail)
                        {
                            MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.nameandpasswordupdated));
                        }
                        showAdminMessage(new OnCallbackSaved() {
                            @Override
                            public void Onsaved() {
                                _goBack();

                            }

                            @Override
                            public void Onerror() {
                                _goBack();

                            }
                        });


                    }



                });
            }

        }else
        {
            // The email setting did not change, so only the progress is stopped and the admin
            // message step follows.
            MainSmartLockActivity.getInstance().StopProgress();
            showAdminMessage(new OnCallbackSaved() {
                @Override
                public void Onsaved() {
                    _goBack();
                }

                @Override
                public void Onerror() {
                    _goBack();
                }
            });

        }

    }

    /**
     * Admins must first close a dialog, which also stops the progress; all other users go straight
     * on to cb.Onsaved.
     */
    private void showAdminMessage(OnCallbackSaved cb) {
        if (isAdmin) {
            MainSmartLockActivity.getInstance().ShowPrettyDialogMessageOK("", MainSmartLockActivity.getInstance().getString(R.string.adminmessage), new MainSmartLockActivity.CallBackCloseMessage() {
                @Override
                public void OnClose() {
                    MainSmartLockActivity.getInstance().StopProgress();
                    cb.Onsaved();
                }
            });

        }
        else {
            cb.Onsaved();
        }
    }

    /**
     * Returns null for null contents or for a format the writer rejects. Otherwise the BitMatrix
     * is copied into an ARGB_8888 bitmap of the matrix's own size.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result = null;
        try {
            result = writer.encode(contents, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }

        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row by row. With width 400, the module at x 3, y 2 lands at index
            // 2 * 400 + 3 = 803, which matches the stride passed to setPixels.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Needs the barcode image view to hold a BitmapDrawable, as set from the tag when the name
     * load replied. The bitmap is scaled to at most 100 pixels on its longer side and printed fit
     * to the page.
     */
    final void print()
    {
        PrintHelper photoPrinter = new PrintHelper(MainSmartLockActivity.getInstance());
        photoPrinter.setScaleMode(PrintHelper.SCALE_MODE_FIT);
        BitmapDrawable drawable = (BitmapDrawable)this.barcodeImageView.getDrawable();
        Bitmap bitmap = drawable.getBitmap();
        Bitmap resizedImage = scaleDown(bitmap, 100, true);

        photoPrinter.printBitmap(getString(R.string.printbBarcode), resizedImage);

    }



    /**
     * When the user is logged in, leaving first tries to save and then returns in both callback
     * outcomes of savedata; otherwise it returns at once.
     */
    public void goBack() {

        if (Application.getInstance().isLogined()) {
            savedata(new OnCallbackSaved() {
                @Override
                public void Onsaved() {
                    {
                        _goBack();
                    }
                }

                @Override
                public void Onerror() {
                    {
                        _goBack();
                    }
                }
            });
        } else {
            {
                _goBack();
            }
        }

    }

    /**
     * Returns to the latch edit screen when a local row exists, or else to the admin edit screen
     * when a group was loaded. With neither, nothing happens.
     */
    final void _goBack()
    {
        if(latchItem!=null) {
            MainSmartLockActivity.getInstance().showEditKlitronFragment(latchItem.ID);

        }else if(klitronGroups!=null)
        {
            MainSmartLockActivity.getInstance().showAdminEditKlitronFragment(klitronid,GroupDetailID, groupid,kname);

        }

    }

    /**
     * Reapplies the logged-in state through setEnabled.
     */
    public void showAdminItems()
    {
        setEnabled();
    }



    /**
     * Completion callback for a save. onClick and goBack respond to both Onsaved and Onerror by
     * calling _goBack; storeNotif and showAdminMessage pass results along to the callback they
     * were given.
     */
    public interface OnCallbackSaved {
        void Onsaved();
       void Onerror();
    }







}
