/*
 * Camera barcode screen: it starts a ZXing scanner view when resumed, plays a chime on each
 * decoded code and then routes the code text through find according to the mode chosen when the
 * fragment was created. A 20 second timer armed in startCamera replaces the camera with a manual
 * tag entry dialog if no code arrives; find and onPause cancel it, and the timer's own run also
 * removes any pending copy. In Admin mode the tag goes to cloud lookups that either claim the lock
 * for the current account, ask for a lock name first, or check for a super admin. Navigation and
 * progress spinners all go through the shared MainSmartLockActivity instance.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.classes.SuperUserInfo;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.utils.Log;

import java.util.List;

import me.dm7.barcodescanner.zbar.ZBarScannerView;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

public class ScannerActivity extends Fragment implements ZBarScannerView.ResultHandler,ZXingScannerView.ResultHandler {
    private ZBarScannerView mZbarScannerView;
    private ZXingScannerView mXzingScannerView;
    private ProgressDialog progressDialog;


    /**
     * Purpose of a scan; each value maps to an int in newInstance and back in onCreate, and find
     * switches on it to decide what happens with the tag.
     */
    public enum TScanBarcodeMode
    {
        Normal,Admin,SettingsKlitron,superAdmin
    }



    /**
     * Defaults to Normal, which also covers a missing or unrecognized mode argument, because
     * onCreate only assigns for the numbers 0 to 3.
     */
    TScanBarcodeMode Mode = TScanBarcodeMode.Normal;

    private String groupID;
    /**
     * Passed unchanged to showTestFragment in SettingsKlitron mode; it is 0 when the argument is
     * absent.
     */
    int settype =0;


    /**
     * Builds the fragment with its arguments in a Bundle, storing the mode as an int (Normal 0,
     * Admin 1, SettingsKlitron 2, superAdmin 3) because onCreate decodes exactly those numbers; a
     * new enum value needs a matching case in both switches.
     */
    public static final ScannerActivity newInstance(TScanBarcodeMode mode, String GroupID, int settype) {
    ScannerActivity f = new ScannerActivity();
    Bundle bdl = new Bundle();
    bdl.putString("groupID", GroupID);
    switch  (mode) {
        case Normal:
            bdl.putInt("mode", 0);
            break;
        case Admin:
            bdl.putInt("mode", 1);
            break;
        case SettingsKlitron:
            bdl.putInt("mode", 2);
            break;
        case superAdmin:
            bdl.putInt("mode", 3);
            break;
        default:
            break;
    }

    bdl.putInt("settype", settype);

    f.setArguments(bdl);
    return f;
}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            groupID = getArguments().getString("groupID");
            // getInt returns 0 when the key is missing, so a bundle without a mode yields Normal.
            int imodeNumber = getArguments().getInt("mode");
            settype = getArguments().getInt("settype");

            switch(imodeNumber)
            {
                case 0:
                    Mode = TScanBarcodeMode.Normal;

                    break;
                case 1:
                    Mode = TScanBarcodeMode.Admin;

                    break;
                case 2:
                    Mode = TScanBarcodeMode.SettingsKlitron;
                    break;
                case 3:
                    Mode = TScanBarcodeMode.superAdmin;
                    break;
            }

        }
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_scanner_zxing, container, false);



        // The ZXing view is the only scanner started here, so results arrive through the ZXing
        // handleResult overload.
        mXzingScannerView = (ZXingScannerView)rootView.findViewById(R.id.scannerview);
        mXzingScannerView.setFlash(false);
        mXzingScannerView.setAutoFocus(true);


        CheckBox chkFlash = (CheckBox)rootView.findViewById(R.id.checkBoxFlash);
        chkFlash.setChecked(false);

        // Toggling the checkbox switches the torch; the change is posted to the activity's UI
        // thread before the view is touched.
        chkFlash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
                    public void run() {
                        mXzingScannerView.setFlash(isChecked);
                    }
                });
            }

        });




        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume restarts the camera and re-arms the manual-entry timer that onPause removed.
        startCamera();
    }




    /**
     * Registers this fragment for results before starting, and sets flash off both before and
     * after startCamera so every start begins with the torch off whatever the checkbox last set.
     */
    private void startCamera(){
        mXzingScannerView.setResultHandler(this);
        mXzingScannerView.setFlash(false);
        mXzingScannerView.setAutoFocus(true);
        mXzingScannerView.startCamera();
        mXzingScannerView.setFlash(false);
        // Fall back to manual tag entry if nothing is scanned in time
        timerHandler.postDelayed(timerRunnable, 20000);
    }

    private void stopCamera(){
        mXzingScannerView.setFlash(false);
        mXzingScannerView.stopCamera();

    }

    @Override
    public void onPause() {
        // The pending timeout is removed first so the manual-entry dialog cannot open over a
        // paused screen, then the camera is released.
        timerHandler.removeCallbacks(timerRunnable);
        stopCamera();

        super.onPause();
    }

    @Override
    public void handleResult(me.dm7.barcodescanner.zbar.Result rawResult) {
        final MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.din_ding);

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                find(rawResult.getContents());
                mp.release();
            }
        });
        mp.start();
    }
    /**
     * Handler on the creating thread's looper; it runs timerRunnable after the delay set in
     * startCamera.
     */
    Handler timerHandler = new Handler();
    /**
     * Timeout action: stops the camera and asks the user to type the tag instead of scanning it.
     */
    Runnable timerRunnable = new Runnable() {

        @Override
        public void run() {
            // Clears any other pending posting of this same runnable before the dialog opens.
            timerHandler.removeCallbacks(timerRunnable);
            stopCamera();

            final AlertDialog.Builder dlg = new AlertDialog.Builder(MainSmartLockActivity.getInstance());
            final EditText edittext = new EditText(MainSmartLockActivity.getInstance());
            dlg.setMessage(R.string.typetag);
            dlg.setTitle(R.string.app_name);
            dlg.setView(edittext);


            // Yes passes a non-empty typed tag to find; an empty field just closes the dialog and
            // leaves the camera stopped.
            dlg.setPositiveButton(getString(R.string.yes),new android.content.DialogInterface.OnClickListener() {
                         public void onClick(DialogInterface dialog, int which) {
                             String Tag = edittext.getText().toString();
                             if ((Tag != null)&&(Tag.length()>0))
                             {
                                 find(Tag);

                             }
                         }
            });


            // Cancel leaves the scanner for the doors screen.
            dlg.setNegativeButton(getString(R.string.cancel),new android.content.DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    MainSmartLockActivity.getInstance().showDoorsFragment();

                }
            });

            // Retry restarts the camera, which also arms a fresh 20 second timeout.
            dlg.setNeutralButton(R.string.retry, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startCamera();
                }
            });

            // Not cancelable, so back or an outside touch cannot dismiss it; one of the three
            // buttons must be chosen.
            dlg.setCancelable(false);
            dlg.show();
        }

    };


    /**
     * Central dispatcher for a scanned or typed tag. It first cancels the timeout so a successful
     * scan is not followed by the manual-entry dialog, then acts according to Mode.
     */
    private void find(String Tag)
    {
        Log.d("SQL superadmin tag",Tag);
        timerHandler.removeCallbacks(timerRunnable);
        switch  (Mode) {
            case Normal:
                // check door
                MainSmartLockActivity.getInstance().showScan(Tag,"");
                Log.d("SQL superadmin tag", "Normal");
                break;
            case Admin:

                Log.d("SQL superadmin tag", "Admin");
                // Admin mode shows a spinner and asks the cloud whether the tag belongs to a known
                // lock; every callback path below stops the spinner or hands on to
                // updateKlitronAdmin, which starts its own.
                MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));

                AzureLib.getInstance().checkTag(Tag, new AzureLib.CallKlitron() {
                    @Override
                    public void onNotnetwork() {
                        MainSmartLockActivity.getInstance().StopProgress();
                    }

                    @Override
                    public void OnFindKlitron(final String klitronid,final String Tag) {
                        // Looks up the lock's locally stored record to reuse its name; a missing
                        // record gives an empty name.
                        LatchesDataSource db = new LatchesDataSource(getContext());
                        db.open();
                        String uName;

                        LatchListItem item = db.getLatchbyLatchID(klitronid);
                        if (item != null )
                            uName = item.uName;
                         else
                            uName = "";

                        db.close();


                        MainSmartLockActivity.getInstance().StopProgress();
                        // An empty name means nothing is stored, so the user is asked to enter one
                        // before the admin update; otherwise the existing name is passed on
                        // directly.
                        if ((uName != null)&&(uName.length() == 0))
                        {
                            final AlertDialog.Builder dlg = new AlertDialog.Builder(MainSmartLockActivity.getInstance());
                            final EditText edittext = new EditText(MainSmartLockActivity.getInstance());
                            dlg.setMessage(R.string.typenewname);
                            dlg.setTitle(R.string.app_name);
                            dlg.setView(edittext);


                            // Only a non-empty typed name triggers the update; No, or Yes with an
                            // empty field, ends the flow with nothing saved.
                            dlg.setPositiveButton(getString(R.string.yes),new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    String uName = edittext.getText().toString();
                                    if ((uName != null)&&(uName.length()>0))
                                        updateKlitronAdmin(klitronid,uName,Tag);
                                }
                            });


                            dlg.setNegativeButton(getString(R.string.no),new android.content.DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            dlg.show();

                        }
                        else
                        {
                            updateKlitronAdmin(klitronid,uName,Tag);
                        }

                    }

                    // The spinner stays up across this second request and is stopped in each of
                    // its callbacks.
                    @Override
                    public void OnNotFindKlitron() {
                        // Unknown klitron: check whether the tag belongs to a super admin
                        AzureLib.getInstance().issuperAdmin(Tag, new AzureLib.CallBackissuperAdminCompleted() {
                            @Override
                            public void onNotnetwork() {
                                MainSmartLockActivity.getInstance().StopProgress();
                            }


                            @Override
                            public void OnCompleted(Boolean issuperAdmin,String superAdminID,List<SuperUserInfo> list) {
                                MainSmartLockActivity.getInstance().StopProgress();
                                // A super admin tag marks the app as admin with this tag and opens
                                // the super-user group screen at once, before the account update
                                // below has finished.
                                if (issuperAdmin)
                                {

                                    Log.d(this,"Scan ??? as admin ");
                                    Application.getInstance().setAdmin(true,Tag,"");

                                    MainSmartLockActivity.getInstance().showGroupSUFragment("", Tag);

                                    // you are super admin
                                    if (superAdminID.equals(Application.getAccountUserID())== false)
                                    {
                                        // Runs only when the returned super admin ID differs from
                                        // the signed-in account's ID; a successful update only
                                        // logs, and a failure just stops the spinner.
                                        AzureLib.getInstance().updateSuperUserID(superAdminID, new AzureLib.CallBackCompleted() {
                                            @Override
                                            public void onNotnetwork() {
                                                MainSmartLockActivity.getInstance().StopProgress();
                                            }

                                            @Override
                                            public void OnCompleted(Exception exception) {
                                                if (exception == null)
                                                {

                                                    Log.d(this,"Scan ??? 3 as admin ");
                                                }
                                                else
                                                {
                                                    MainSmartLockActivity.getInstance().StopProgress();
                                                }
                                            }
                                        });

                                    }
                                    else
                                    {
                                        Log.d(this,"Scan ??? 2 as admin ");
                                    }
                                }
                                else
                                {
                                    // Neither a known lock nor a super admin tag, so the user only
                                    // gets a plain message.
                                    MainSmartLockActivity.getInstance().showMessageOk("","Klitron not exists");
                                }

                            }

                            @Override
                            public void OnError(String Message, Exception ex) {
                                MainSmartLockActivity.getInstance().StopProgress();
                                // Lookup failures stop the spinner and return to the open screen.
                                MainSmartLockActivity.getInstance().ShowOpenFragment();

                            }
                        });
                    }

                    @Override
                    public void OnError(String Message, Exception ex) {
                        MainSmartLockActivity.getInstance().StopProgress();
                        MainSmartLockActivity.getInstance().ShowOpenFragment();
                    }
                });
                break;
            case SettingsKlitron:
                // Settings mode hands the tag and the set type from newInstance to the test
                // screen.
                MainSmartLockActivity.getInstance().showTestFragment(Tag,settype);
                break;
            case superAdmin:
                // Super-admin mode adds the scanned lock to the group passed in newInstance.
                MainSmartLockActivity.getInstance().AddKlitronInGroup(groupID,Tag);
    default:
        break;
            }


    }

    /**
     * Claims the lock for the current account under the given name through the cloud. On success
     * the app is flagged as admin with this tag and the lock ID is kept in the application buffer
     * under adminklitronid before the doors list is shown; network loss or an error goes back to
     * the open screen instead.
     */
    private  void updateKlitronAdmin(String klitronid,String uName,final String Tag)
    {
        MainSmartLockActivity.getInstance().StartProgress(getString(R.string.please_wait));
        AzureLib.getInstance().updateKlitronAdmin(klitronid, Application.getAccountUserID(), uName, new AzureLib.CallBackID() {
            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
                MainSmartLockActivity.getInstance().ShowOpenFragment();
            }

            @Override
            public void OnAddKlitronInGroup(String GroupID) {
                MainSmartLockActivity.getInstance().StopProgress();

                Application.setAdmin(true,Tag,"");
                Application.bufferAdd("adminklitronid",klitronid);
                MainSmartLockActivity.getInstance().showDoorsFragment();
            }

            @Override
            public void OnError(String Message, Exception ex) {
                MainSmartLockActivity.getInstance().StopProgress();
                MainSmartLockActivity.getInstance().ShowOpenFragment();
            }
        });
    }

    /**
     * ZXing result entry point: the work is posted to the UI thread, a chime is played, and find
     * receives the decoded text only after playback completes, after which the player is released.
     * The timeout is still armed during the chime; find cancels it.
     */
    @Override
    public void handleResult(final com.google.zxing.Result result) {

        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            public void run() {
                final MediaPlayer mp = MediaPlayer.create(MainSmartLockActivity.getInstance(), R.raw.din_ding);

                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        find(result.getText());
                        mp.release();
                    }
                });
                mp.start();
            }
        });
    }



}
