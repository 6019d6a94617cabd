/*
 * Runs a camera screen that reads CODE_128 or QR tags with ZXing and sends each tag to one of four
 * flows, picked by a mode stored in the fragment arguments. newInstance packs the mode as an int,
 * together with a group id and a settype value, and onCreateView unpacks them and builds the
 * scanner view. A scan result reaches find through handleResult, and a typed tag reaches it
 * through the manual entry dialog. find then opens a scan screen, claims a device as admin through
 * chained AzureLib calls, opens a test screen, or adds the tag to a group. Starting and stopping
 * the camera is paired with posting and removing a 20-second timer, so the manual entry dialog
 * opens by itself only while the camera is waiting for a code.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.SuperUserInfo;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.utils.Log;

import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Implements ResultHandler so that, once onResume registers this fragment, the scanner view hands
 * each decoded code to handleResult.
 */
public class barcodescannerFragment extends Fragment implements ZXingScannerView.ResultHandler {
    /**
     * Bundle keys used by onSaveInstanceState to write the scanner settings and by onCreateView to
     * read them back.
     */
    private static final String FLASH_STATE = "FLASH_STATE";
    private static final String AUTO_FOCUS_STATE = "AUTO_FOCUS_STATE";
    private static final String SELECTED_FORMATS = "SELECTED_FORMATS";
    private static final String CAMERA_ID = "CAMERA_ID";

    /**
     * Stays Normal when there are no arguments or the stored int is not 0 to 3. A missing "mode"
     * key reads as 0, which also maps to Normal.
     */
    TScanBarcodeMode	Mode=TScanBarcodeMode.Normal;
    private ZXingScannerView mScannerView;
    private boolean mFlash;
    private boolean mAutoFocus;
    /**
     * Holds indices into ZXingScannerView.ALL_FORMATS and survives recreation through the saved
     * state. setupFormats fills it with every index when it is null or empty.
     */
    private ArrayList<Integer> mSelectedIndices;
    private int mCameraId = -1;

    private String	groupID;
    /**
     * Read from the "settype" argument and passed on unchanged to showTestFragment in
     * SettingsKlitron mode.
     */
    private int     settype=0;

    // falls back to manual tag entry when nothing is scanned in time
    Handler timerHandler = new Handler();
    /**
     * Posted with a 20000 ms delay. When it fires, getTagEdit cancels any further posts of it and
     * stops the camera before showing the dialog.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            getTagEdit();
        }
    };


    /**
     * newInstance maps these constants to 0 to 3 and onCreateView maps them back, so both switches
     * must change together if a constant is added or reordered.
     */
    public enum TScanBarcodeMode {
        Normal,
        Admin,
        SettingsKlitron,
        superAdmin
    }


    /**
     * Stores everything in a Bundle so the values come back if the fragment is recreated. For
     * example, Admin is stored as "mode" 1, which onCreateView turns back into Admin.
     */
    public static
    barcodescannerFragment newInstance( TScanBarcodeMode mode,String grID,int psetttype) {
        barcodescannerFragment fragment = new barcodescannerFragment();
        Bundle args = new Bundle();
        args.putString("groupID",grID);


        switch (mode) {
            case Normal:
                args.putInt("mode",0);
                break;
            case Admin:
                args.putInt("mode",1);
                break;
            case SettingsKlitron:
                args.putInt("mode",2);
                break;
            case superAdmin:
                args.putInt("mode",3);
                break;
        }

        // Stored for every mode, but only the SettingsKlitron branch of find reads it.
        args.putInt("settype", psetttype);


        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no arguments, groupID stays null, settype stays 0 and Mode stays Normal.
        if (getArguments() != null) {
            groupID = getArguments().getString("groupID");

            int  imode=getArguments().getInt("mode");
            settype=getArguments().getInt("settype");

            switch (imode)
            {
                case 0:
                    Mode=TScanBarcodeMode.Normal;
                    break;
                case 1:
                    Mode=TScanBarcodeMode.Admin;
                    break;
                case 2:
                    Mode=TScanBarcodeMode.SettingsKlitron;
                    break;
                case 3:
                    Mode=TScanBarcodeMode.superAdmin;
                    break;

            }

        }
        // The inflated layout supplies the container frame and the three buttons. The scanner view
        // itself is built in code below.
        View v = inflater.inflate(R.layout.fragment_barcodescanner, container, false);


       final FrameLayout layout=v.findViewById(R.id.sublayout);

        // A new scanner view is made on each inflation, before setupFormats, so the null check
        // there passes and the formats are applied to this view.
        mScannerView = new ZXingScannerView(getActivity());
        // restore state
        if (savedInstanceState != null) {
            // Restored values fall back to flash off, auto focus on and camera id -1 when a key is
            // missing.
            mFlash = savedInstanceState.getBoolean(FLASH_STATE, false);
            mAutoFocus = savedInstanceState.getBoolean(AUTO_FOCUS_STATE, true);
            mSelectedIndices = savedInstanceState.getIntegerArrayList(SELECTED_FORMATS);
            mCameraId = savedInstanceState.getInt(CAMERA_ID, -1);
        } else {
            mFlash = false;
            mAutoFocus = true;
            mSelectedIndices = null;
            mCameraId = -1;
        }

        setupFormats();


        // This post is made before onResume, which removes every pending post of the runnable and
        // posts it again. As a result, only one 20-second countdown is pending once the fragment
        // is resumed.
        timerHandler.postDelayed(timerRunnable, 20000);

        layout.addView(mScannerView);
        final  FloatingActionButton fabflash=v.findViewById(R.id.fabFalsh);
        fabflash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Reads the flag back after toggling it, so mFlash holds the state the view
                // reports. onSaveInstanceState and onResume then restore that state.
                mScannerView.setFlash(!mScannerView.getFlash());
                mFlash = mScannerView.getFlash();

                // The icon is flashoff2 while the flash is on and flashon2 while it is off.
                if (mScannerView.getFlash()) {
                    fabflash.setImageResource(R.drawable.flashoff2);
                } else {
                    fabflash.setImageResource(R.drawable.flashon2);
                }

            }
        });

        FloatingActionButton fabcancel = v.findViewById(R.id.fabCancel);
        fabcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                goBack();
            }
        });


        FloatingActionButton fabEdit = v.findViewById(R.id.fabEdit);
        fabEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                getTagEdit();
            }
        });


        return v;
    }
    /**
     * Leaves this screen through the activity singleton rather than through the back stack.
     */
    public void goBack()
    {
        MainSmartLockActivity.getInstance().showDoorsFragment();

    }
    /**
     * Builds a gray floating button with the flash-on icon and no visible ripple. It is placed at
     * the bottom end of a CoordinatorLayout, with bottom and left margins of 16.
     */
    public FloatingActionButton getFab(Context context) {
        FloatingActionButton fab = new FloatingActionButton(context);
        final Resources r = getResources();
        final float density = r.getDisplayMetrics().density;

        fab.setBackgroundTintList(ContextCompat.getColorStateList(context, R.color.grayfab));
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM | Gravity.END;
        params.bottomMargin = 16;
        params.leftMargin = 16;

        fab.setLayoutParams(params);
        fab.setRippleColor(ContextCompat.getColor(context, android.R.color.transparent));
        fab.setImageResource(R.drawable.flashon2);

        return fab;
    }

    /**
     * The formats actually handed to the scanner are always CODE_128 and QR_CODE. mSelectedIndices
     * is only filled and saved.
     */
    public void setupFormats() {
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        if(mSelectedIndices == null || mSelectedIndices.isEmpty()) {
            mSelectedIndices = new ArrayList<Integer>();
            for(int i = 0; i < ZXingScannerView.ALL_FORMATS.size(); i++) {
                mSelectedIndices.add(i);
            }
        }

        for(int index : mSelectedIndices) {
            formats.add(ZXingScannerView.ALL_FORMATS.get(index));
        }
        // Empties the list built from the indices, so the two formats added next are the only ones
        // set.
        formats.clear();

        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.QR_CODE);


        // If this runs before the scanner view exists, only mSelectedIndices is filled.
        if(mScannerView != null) {
            mScannerView.setFormats(formats);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Registers the handler before starting the camera, then applies the saved camera id,
        // flash and auto focus settings to the newly started preview.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera(mCameraId);
        mScannerView.setFlash(mFlash);
        mScannerView.setAutoFocus(mAutoFocus);
        // Removes the pending post before posting again, so the countdown restarts from zero on
        // each resume and no second callback is queued.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, 20000);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        state.putBoolean(FLASH_STATE, mFlash);
        state.putBoolean(AUTO_FOCUS_STATE, mAutoFocus);
        state.putIntegerArrayList(SELECTED_FORMATS, mSelectedIndices);
        state.putInt(CAMERA_ID, mCameraId);
    }

    @Override
    public void handleResult(Result rawResult) {

        // Stops the camera and cancels the timer first, so no second result and no manual dialog
        // arrive while the tag is being handled.
        stopCamera();

        try {
            // Only the two configured formats go on to find. Any other format shows a toast and
            // restarts scanning, which also re-arms the timer.
            if (rawResult.getBarcodeFormat()==BarcodeFormat.CODE_128 ||
                    rawResult.getBarcodeFormat()==BarcodeFormat.QR_CODE  ) {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                // Plays the default notification sound as feedback before the tag is processed.
                Ringtone r = RingtoneManager.getRingtone(getActivity().getApplicationContext(), notification);
                r.play();
                find(rawResult.getText());
            }
            else {
                Toast.makeText(getActivity(),R.string.invalidcode, Toast.LENGTH_LONG).show();
                startCamera();
            }
        } catch (Exception e) {
            startCamera();
        }

        // The summary text, for example "Contents = ABC, Format = QR_CODE", goes to
        // showMessageDialog, whose body is empty, so nothing is shown.
        showMessageDialog("Contents = " + rawResult.getText() + ", Format = " + rawResult.getBarcodeFormat().toString());

    }

    public void showMessageDialog(String message) {
    }

    public void closeMessageDialog() {
        closeDialog("scan_results");
    }

    public void closeFormatsDialog() {
        closeDialog("format_selector");
    }

    /**
     * Looks up the dialog by its fragment tag and dismisses it only if one is currently attached.
     * Otherwise it does nothing.
     */
    public void closeDialog(String dialogName) {
        DialogFragment fragment = (DialogFragment) getActivity().getSupportFragmentManager().findFragmentByTag(dialogName);
        if(fragment != null) {
            fragment.dismiss();
        }
    }


    @Override
    public void onPause() {
        super.onPause();

        // Cancels the timer and stops the camera so the manual dialog cannot open while the screen
        // is paused. It then dismisses any dialog with either known tag.
        timerHandler.removeCallbacks(timerRunnable);
        mScannerView.stopCamera();
        closeMessageDialog();
        closeFormatsDialog();
    }

    /**
     * Cancels the timer again because find can also be reached from the manual entry dialog. It
     * then dispatches on Mode. Only the Admin branch waits on network callbacks, and it starts a
     * progress indicator that each callback path stops.
     */
    private  void  find(final String Tag)
    {
        timerHandler.removeCallbacks(timerRunnable);
        Log.d("SQL superadmin tag",Tag);

        switch (Mode)
        {
            case Normal:
                MainSmartLockActivity.getInstance().showScan( Tag,"");
                Log.d("SQL superadmin tag","Normal");
                break;
            case Admin:
                Log.d("SQL superadmin tag","Admin");


                MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));
                // Asks the service whether the tag belongs to a known device. Each callback stops
                // the progress indicator before leaving, except the success path, which hands off
                // to updateKlitronAdmin.
                AzureLib.getInstance().checkTag(Tag, new AzureLib.CallKlitron() {
                    @Override
                    public void onNotnetwork() {
                        MainSmartLockActivity.getInstance().StopProgress();
                    }

                    @Override
                    public void OnFindKlitron(final String klitronid, final String tagName) {

                        // Reads the local latch record for the returned id to get its user-facing
                        // name. When no record exists, uName stays an empty string.
                        LatchesDataSource db = new LatchesDataSource(getContext());
                        db.open();
                        String uName="";
                        LatchListItem oLatchListItem=db.getLatchbyLatchID(klitronid);
                        if (oLatchListItem!=null)
                            uName=oLatchListItem.uName;

                        db.close();


                        MainSmartLockActivity.getInstance().StopProgress();
                        // An empty name, including the case with no local record, asks the user to
                        // type one. A non-empty name is reused directly. If the record holds a
                        // null name, the check fails and null is passed on.
                        if (uName!=null && uName.length()==0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder( MainSmartLockActivity.getInstance());
                            final EditText edittext = new EditText( MainSmartLockActivity.getInstance());
                            builder.setMessage(R.string.typenewname);
                            builder.setTitle(R.string.app_name);
                            builder.setView(edittext);
                            builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Get Input Text From EditText
                                    String YouEditTextValue = edittext.getText().toString();
                                    // Only a non-empty typed name continues. An empty entry or the
                                    // No button just closes the dialog.
                                    if (YouEditTextValue!=null && YouEditTextValue.length()>0) {
                                       updateKlitronAdmin(klitronid,YouEditTextValue,tagName);
                                    }
                                }
                            });
                            builder.setNegativeButton(getString(R.string.no),new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();

                                }
                            });
                            builder.show();
                        }
                        else
                        {
                            updateKlitronAdmin(klitronid,uName,tagName);
                        }


                    }

                    @Override
                    public void OnNotFindKlitron() {

                        // When no device matches the tag, checks whether the tag belongs to a
                        // super admin instead.
                        AzureLib.getInstance().issuperAdmin(Tag, new AzureLib.CallBackissuperAdminCompleted() {
                            @Override
                            public void onNotnetwork() {
                                MainSmartLockActivity.getInstance().StopProgress();
                            }

                            @Override
                            public void OnCompleted(Boolean bIsAdmin, String currentsuperadmin, List<SuperUserInfo> data) {

                                MainSmartLockActivity.getInstance().StopProgress();
                                // For a super-admin tag, marks the app as admin for this tag and
                                // opens the group screen. The stored super admin is then updated
                                // only when it differs from the signed-in account.
                                if (bIsAdmin==true ) {
                                    Log.d(this, "Scan ??? as admin ");
                                    Application.getInstance().setAdmin(true,Tag,"");
                                    MainSmartLockActivity.getInstance().showGroupSUFragment("",Tag);

                                    if (currentsuperadmin.equals(Application.getAccountUserID())==true )
                                    {
                                        Log.d(this, "Scan ??? 2 as admin ");
                                    }
                                    else
                                    {
                                        AzureLib.getInstance().updateSuperUserID(  currentsuperadmin, new AzureLib.CallBackCompleted() {
                                            @Override
                                            public void onNotnetwork() {
                                                MainSmartLockActivity.getInstance().StopProgress();
                                            }

                                            @Override
                                            public void OnCompleted(final Exception exp) {
                                                if (exp == null) {
                                                    Log.d(this, "Scan ??? 3 as admin ");
                                                }
                                                else
                                                {
                                                    MainSmartLockActivity.getInstance().StopProgress();

                                                }

                                            }
                                        });

                                    }


                                }
                                else {

                                   // A tag that is neither a device nor a super admin ends with a
                                   // plain message.
                                   MainSmartLockActivity.getInstance().showMessageOk("", "Klitron not exists");
                                }


                            }

                            // Any error in either lookup stops the progress indicator and returns
                            // to the open screen.
                            @Override
                            public void OnError(String Category, final Exception exp) {
                                MainSmartLockActivity.getInstance().StopProgress();
                                MainSmartLockActivity.getInstance().ShowOpenFragment();
                            }
                        });

                    }

                    @Override
                    public void OnError(String Category, Exception exp) {
                        MainSmartLockActivity.getInstance().StopProgress();
                        MainSmartLockActivity.getInstance().ShowOpenFragment();
                    }
                });


                break;
            case SettingsKlitron:
                // Passes both the tag and the settype from the arguments to the test screen.
                MainSmartLockActivity.getInstance().showTestFragment( Tag,settype);
                break;
            case superAdmin:
                // Adds the scanned tag to the group whose id came in through the arguments.
                MainSmartLockActivity.getInstance().AddKlitronInGroup(groupID,Tag);
                break;
        }
    }

    /**
     * Chains two service calls: addpending for the current account with the value 1, then
     * updateKlitronAdmin with the chosen name. Admin state is set only after the second call
     * succeeds, which sets the admin flag, buffers the device id under "adminklitronid" and opens
     * the doors screen. A lost network during the first call also returns to the open screen,
     * while during the second call it only stops the progress indicator.
     */
    private  void  updateKlitronAdmin(final String klitronid,final String newname,final String Tag)
    {
        MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));
        AzureLib.getInstance().addpending(klitronid,Application.getAccountUserID(), 1, new AzureLib.CallBackExecCompleted() {
            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
                MainSmartLockActivity.getInstance().ShowOpenFragment();
            }

            @Override
            public void OnError(Exception exp) {
                MainSmartLockActivity.getInstance().StopProgress();
                MainSmartLockActivity.getInstance().ShowOpenFragment();
            }

            @Override
            public void OnCompleted() {

                AzureLib.getInstance().updateKlitronAdmin(klitronid, Application.getAccountUserID(), newname, new AzureLib.CallBackID() {
                    @Override
                    public void onNotnetwork() {
                        MainSmartLockActivity.getInstance().StopProgress();
                    }

                    @Override
                    public void OnAddKlitronInGroup(final String id) {
                        MainSmartLockActivity.getInstance().StopProgress();

                        Application.setAdmin(true,Tag,"");
                        Application.bufferAdd("adminklitronid", klitronid);

                        MainSmartLockActivity.getInstance().showDoorsFragment();

                    }

                    @Override
                    public void OnError(String ErrMessage, Exception exp) {
                        MainSmartLockActivity.getInstance().StopProgress();
                        MainSmartLockActivity.getInstance().ShowOpenFragment();
                    }
                });




            }
        });
    }


    /**
     * Opens the manual tag entry dialog and stops scanning while it is shown. It cannot be
     * dismissed by back or an outside tap, so one of its three buttons must be pressed.
     */
    private  void getTagEdit()
    {

        timerHandler.removeCallbacks(timerRunnable);
        stopCamera();

        AlertDialog.Builder builder = new AlertDialog.Builder( MainSmartLockActivity.getInstance());
        final EditText edittext = new EditText( MainSmartLockActivity.getInstance());
        builder.setMessage(R.string.typetag);
        builder.setTitle(R.string.app_name);
        builder.setView(edittext);
        builder.setPositiveButton(getString(R.string.yes),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Get Input Text From EditText
                String TagValue = edittext.getText().toString();
                // A non-empty tag goes through the same find dispatch as a scanned one. An empty
                // entry just closes the dialog.
                if (TagValue!=null && TagValue.length()>0) {
                    find(TagValue);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainSmartLockActivity.getInstance().showDoorsFragment();

            }
        });
        builder.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Retry restarts the camera and the 20-second timer, so this dialog can appear
                // again.
                startCamera();

            }
        });


        builder.setCancelable(false);

        builder.show();

    }

    /**
     * Always pairs stopping the camera with cancelling the timer, so the fallback dialog never
     * fires while nothing is being scanned.
     */
    private  void  stopCamera()
    {
        timerHandler.removeCallbacks(timerRunnable);
        mScannerView.stopCamera();

    }
    /**
     * Restarts the camera without the saved camera id, unlike onResume, and re-arms the 20-second
     * fallback.
     */
    private  void  startCamera()
    {
        mScannerView.startCamera();


        timerHandler.postDelayed(timerRunnable, 20000);
    }
}
