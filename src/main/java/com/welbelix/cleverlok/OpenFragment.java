/*
 * Runs the lock-opening screen. It inflates the layout, wires the open and cancel buttons, and
 * mirrors the link to the lock through overlay rings, door, lock, battery, cloud and history
 * icons. A tap passes through startScanProcedure, which asks MainSmartLockActivity either to start
 * opening or to run a user command. Public callbacks such as BlutoothStatusChanged,
 * onGettonguePosition, onGetDoorPosition and the timeout and failure actions then redraw the
 * screen as the link changes state. The loackButton flag is the shared guard against repeat taps:
 * status changes and tongue reports set it, and the start, stop, disconnect and delayed-unlock
 * paths clear it. Many view updates are posted through the activity's runOnUiThread, so those
 * methods can be called from other threads.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.database.HistroryDataSource;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.klitron.database.PendingDataSource;
import com.welbelix.utils.BatteryUtils;
import com.welbelix.utils.Log;
import com.welbelix.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds view references that are null until onCreateView runs, which is why many UI-thread blocks
 * check them before use.
 */
public class OpenFragment extends Fragment {

    public TextView textViewInfo;
    private ImageView LockImageView = null;
    private Animation OpenButtonfadeIn = null;
    private ImageView cloudimageView = null;
    private ImageView overlay_imageOpenbuttonGreen = null;
    private ImageView overlay_imageOpenbuttonRed = null;
    private ImageView overlay_imageOpenbuttonBlue = null;
    private ImageView doorimageViewfr = null;
    private ProgressBar batteryBar = null;
    private Button Cancelbutton = null;
    private ImageView batteryImage = null;
    private ImageView imageHistory;
    /**
     * Gate for animate(): each call, including each self-restart from onAnimationEnd, returns at
     * once while this is false. Clearing it in onDisconnectAction stops running fade loops when
     * their current cycle ends.
     */
    private boolean animationActive = false;
    private ImageView imageHistroyDownload = null;
    private ImageView imageSMS = null;
    private TextView appversiontextview = null;
    private ImageView imagebleView = null;
    private ImageView imagelocationView = null;
    /**
     * Rotation started on the open button by onStartScan; stopRotate cancels it on start, stop,
     * scan timeout, connect failure and disconnect.
     */
    private RotateAnimation blueAnimation;
    private RotateAnimation historyAnimation;
    /**
     * Keeps a single battery alarm dialog on screen at a time; the dialog's close callback clears
     * it.
     */
    Boolean showbatteryalarm = false;
    /**
     * One-shot mode: onCommandByUser sets Command, and startScanProcedure switches it back to
     * Normal after running the command once.
     */
    private TopenButtonMode openButtonMode = TopenButtonMode.Normal;
    /**
     * When true, taps on the open button are ignored and startScanProcedure starts nothing.
     */
    private Boolean loackButton = false;
    private Button OpenButton = null;
    private View rootView = null;
    /**
     * Assigned in onCreateView, so getInstance returns null until a view has been created and
     * afterwards returns the fragment that created a view most recently.
     */
    private static OpenFragment instance;

    public enum TopenButtonMode{
        Normal,
        Command
    }

    public static final OpenFragment newInstance()
    {
        return new OpenFragment();
    }

    public static OpenFragment getInstance(){
        return instance;
    }



    /**
     * Starts an open or command only when both the Bluetooth and location checks pass, the
     * Bluetooth lock flag is clear and the button is not locked. After starting, it locks the
     * button so a second tap does nothing until a reset path clears the flag.
     */
    public void startScanProcedure(){
            if (MainSmartLockActivity.getInstance().checkBLE() && MainSmartLockActivity.getInstance().checkGPS()) {
                if (!Application.getBlutoothlock()) {
                    if (!loackButton) {
                        switch (openButtonMode) {
                            case Normal: {
                                // Normal mode: asks the activity to begin the opening sequence.
                                MainSmartLockActivity.getInstance().StartOpen(false);
                                loackButton = true;
                                break;
                            }
                            default: {
                                MainSmartLockActivity.getInstance().doCommandByUser();
                                // Command mode is spent on use, so the next tap opens normally
                                // unless onCommandByUser runs again.
                                openButtonMode = TopenButtonMode.Normal;
                                loackButton = true;
                            }
                        }
                    }
                    // Returning here also covers the already-locked case, so a locked button never
                    // raises the dialogs below.
                    return;
                }
            }
            // This is reached only when a check failed or the Bluetooth lock flag is set. The
            // Bluetooth prompt appears only when the flag is clear and the Bluetooth check
            // failed.
            if (!Application.getBlutoothlock() && !MainSmartLockActivity.getInstance().checkBLE()) {
                MainSmartLockActivity.getInstance().ShowPrettyDialogMessageWithIconOK("", getString(R.string.TurnOnBluetoothtoenablecommunicationwiththelock), R.drawable.important, new MainSmartLockActivity.CallBackCloseMessage() {
                    @Override
                    public void OnClose() {

                    }
                });
            }
            // The location dialog does not depend on the Bluetooth lock flag. When both checks
            // fail, both dialogs are shown one after the other.
            if (!MainSmartLockActivity.getInstance().checkGPS()) {
                MainSmartLockActivity.getInstance().ShowPrettyDialogMessageWithIconOK("", getString(R.string.TurnOntheLocationServicesHighAccuracyGPSandnetworks), R.drawable.important, new MainSmartLockActivity.CallBackCloseMessage() {
                    @Override
                    public void OnClose() {

                    }
                });
            }
        }


    public OpenFragment() {
        // Required empty public constructor
    }


    /**
     * Taps count only while the link status is disconnected and the button is unlocked. With
     * fingerprint opening enabled, the tap shows a fingerprint popup (icon 3) for six seconds
     * instead of scanning.
     */
    View.OnClickListener OpenButtonButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (Application.getInstance().getBlutoothStatus() != Application.Tbluetoothsatsus.disconnected){
                return;
            }
            if (loackButton){
                return;
            }
            if (Application.getInstance().getOpenWithFingerPrint()) {
                displayPopupWindow(OpenButton, "Please use the fingerprint to open...", 3);
            } else{
                startScanProcedure();
            }

        }
    };

     /**
      * Cancel drops the shell service link. If the button is locked, it is unlocked four seconds
      * later.
      */
     View.OnClickListener CancelbuttonClicked = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            MainSmartLockActivity.getInstance().ShellService.disconnect();
            setOpenButtonVisibleDelay();
        }
    };



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // The static reference is replaced on every view creation, so it follows the latest view
        // of this fragment.
        instance = null;

        instance = this;

        rootView =  inflater.inflate(R.layout.open_fragment, container, false);
        imageSMS = rootView.findViewById(R.id.imageSMS);
        // Starts hidden and becomes visible only when the application reports remote commands are
        // received.
        imageSMS.setVisibility(View.INVISIBLE);
        if (Application.getSReceiverRemotecommnad()){
            imageSMS.setVisibility(View.VISIBLE);
        }
        imageHistroyDownload = rootView.findViewById(R.id.imagehistroydownload);
        imageHistroyDownload.setVisibility(View.INVISIBLE);

        appversiontextview = rootView.findViewById(R.id.appVersiontextView);
        appversiontextview.setText(Utils.getApplicationVerion(MainSmartLockActivity.getInstance()));

        Cancelbutton = rootView.findViewById(R.id.Cancelbutton) ;
        Cancelbutton.setVisibility(View.INVISIBLE);
        Cancelbutton.setOnClickListener(CancelbuttonClicked);

        cloudimageView = rootView.findViewById(R.id.cloudimageView);
        setloginicon();


        overlay_imageOpenbuttonGreen = rootView.findViewById(R.id.overlay_image);
        overlay_imageOpenbuttonRed = rootView.findViewById(R.id.overlay_imageRed);
        overlay_imageOpenbuttonBlue = rootView.findViewById(R.id.overlay_imageBlue);

        overlay_imageOpenbuttonRed.setVisibility(View.INVISIBLE);
        overlay_imageOpenbuttonGreen.setImageAlpha(255);
        MainSmartLockActivity.getInstance().DatabaseIsEmpty();

        LockImageView = rootView.findViewById(R.id.lockimageViewfr);
        // Tags store a drawable id that StartWaitAnimationIcons reads back to re-animate the
        // current image. onGettonguePosition and onGetDoorPosition overwrite them with real
        // drawable ids.
        LockImageView.setTag(R.id.lockimageViewfr);
        LockImageView.setVisibility(View.INVISIBLE);
        imageHistory = (ImageView) rootView.findViewById(R.id.imagehistroy);
        imageHistory.setVisibility(View.INVISIBLE);

        batteryBar = rootView.findViewById(R.id.batteryBar);
        batteryBar.setVisibility(View.INVISIBLE);
        doorimageViewfr = rootView.findViewById(R.id.doorimageViewfr);
        doorimageViewfr.setTag(R.drawable.doorclosed48);
        doorimageViewfr.setVisibility(View.INVISIBLE);
        batteryImage = rootView.findViewById(R.id.batteryImage);
        batteryImage.setVisibility(View.INVISIBLE);

        imagebleView = rootView.findViewById(R.id.imageble);
        // The Bluetooth and location warning icons stay visible only while that service is off.
        // showBLEstate and LocationStatusChanged update them later.
        if (Application.bluetoothActive == Application.TbluetoothActive.BLEon) {
            imagebleView.setVisibility(View.INVISIBLE);
        }
        imagelocationView = rootView.findViewById(R.id.imagelocation);
        if (Application.isGpsEnabled(MainSmartLockActivity.getInstance())) {
            imagelocationView.setVisibility(View.INVISIBLE);
        }

         OpenButton = rootView.findViewById(R.id.open_btnfr);
        // The click listener is attached only if the layout contains the button. strart and stop
        // still dereference OpenButton directly.
        if (OpenButton != null) {
            OpenButton.setOnClickListener(OpenButtonButtonListener);
        }

        ImageView fp = rootView.findViewById(R.id.fingerprintImageView);
        if (Application.getInstance().getOpenWithFingerPrint()){
            fp.setVisibility(View.VISIBLE);
        }else{
            fp.setVisibility(View.INVISIBLE);
        }

        textViewInfo = (TextView) rootView.findViewById(R.id.textViewInfofr);
        if (textViewInfo != null) {
            textViewInfo.setVisibility(View.INVISIBLE);
        }
        showHistroryIcon();
		// Pending records are pushed to the cloud with every callback left empty, so success,
		// error and no-network results are ignored here.
		AzureLib.getInstance().syncPending(new AzureLib.CallBackExecCompleted() {
            @Override
            public void OnCompleted() {

            }

            @Override
            public void OnError(Exception ex) {

            }

            @Override
            public void onNotnetwork() {

            }
        });
        // 60000 ms is one minute. syncEverysec starts periodic syncing only when the application's
        // pollingPending flag is set.
        int syncpendingdelay = 60000;
        syncEverysec(syncpendingdelay);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStart(){
        super.onStart();
        strart();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Stops the scan rotation, re-enables the button, restores the blue ring image, hides the
     * cancel button and battery bar, then unlocks the button.
     */
    private void strart() {
        stopRotate(blueAnimation);
        OpenButton.setEnabled(true);
        overlay_imageOpenbuttonBlue.setImageResource(R.drawable.klitronopenringblue);
        resetConnection(false);
        loackButton = false;

    }

    @Override
    public void onStop() {
        stop();
        super.onStop();
    }

    @Override
    public void onPause(){
        super.onPause();
    }

    private void stop(){
        MainSmartLockActivity.getInstance().stopBELScan();
        stopRotate(blueAnimation);
        OpenButton.setEnabled(true);
        overlay_imageOpenbuttonBlue.setImageResource(R.drawable.klitronopenringblue);
        resetConnection(false);
        loackButton = false;
    }

    /**
     * Hides the cancel button and battery bar on the UI thread. The null checks cover calls made
     * before the views are inflated.
     */
    public void resetConnection(Boolean state){
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Cancelbutton!=null){
                    Cancelbutton.setVisibility(View.INVISIBLE);
                }
                if (batteryBar!=null){
                    batteryBar.setVisibility(View.INVISIBLE);
                }

            }
        });

    }


    /**
     * Runs only while the door icon is visible. It sets animationActive first because animate
     * returns immediately otherwise. Each one-image array with forever set makes the icon fade in
     * and out over and over with its current image.
     */
    public void StartWaitAnimationIcons(){
        if (doorimageViewfr.getVisibility()==View.VISIBLE) {
            animationActive = true;
            animate(doorimageViewfr, new int[] { (int) doorimageViewfr.getTag() },0,true,false);
            animate(LockImageView, new int[] { (int) LockImageView.getTag() },0,true,false);
        }
    }



    /**
     * The visibility changes are posted to the UI thread and happen only when all five views
     * exist. The history icon refresh is requested afterwards.
     */
    public void StopWaitIcons(){
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((batteryImage!=null)&(doorimageViewfr!=null)&(overlay_imageOpenbuttonGreen!=null)&(overlay_imageOpenbuttonRed!=null)&(LockImageView!=null)) {
                    batteryImage.setVisibility(View.INVISIBLE);
                    doorimageViewfr.setVisibility(View.INVISIBLE);
                    LockImageView.setVisibility(View.INVISIBLE);
                }
            }
        });

        showHistroryIcon();
    }

    /**
     * animate is called with stop set, so each set plays once and onAnimationEnd does not restart
     * it. Only index 0 of each list is used. The view is then hidden and its alpha restored to
     * fully opaque.
     */
    public void StopWaitAnimationIcons(){
            if (OpenButtonfadeIn!=null) OpenButtonfadeIn.setRepeatCount(0);

            int[] animationList = new int[] {R.drawable.doorclosed48, R.drawable.doorclosed48 };
            if (doorimageViewfr!=null) {
                animate(doorimageViewfr, animationList, 0, true, true);
                doorimageViewfr.setVisibility(View.INVISIBLE);
                doorimageViewfr.setImageAlpha(255);
            }
            if (LockImageView!=null) {
                animationList = new int[]{(int) LockImageView.getTag(), (int) LockImageView.getTag()};
                animate(LockImageView, animationList, 0, true, true);
                LockImageView.setVisibility(View.INVISIBLE);
                LockImageView.setImageAlpha(255);
            }

        showHistroryIcon();
    }



    /**
     * When the button is locked, setOpenButtonVisibleNow is posted to the UI thread 4000 ms later
     * from a Timer thread. The flag is checked only when scheduling, so the unlock still happens
     * even if the flag was set again during those four seconds. When unlocked, nothing is
     * scheduled.
     */
    public void setOpenButtonVisibleDelay(){
        if (loackButton) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setOpenButtonVisibleNow();
                        }
                    });
                }
            }, 4000);
        }
    }

    /**
     * Shows the button if hidden, restores the green ring to full alpha and clears the tap lock.
     */
    private void setOpenButtonVisibleNow() {
        if (OpenButton.getVisibility()!=View.VISIBLE) {
            OpenButton.setVisibility(View.VISIBLE);
        }
        overlay_imageOpenbuttonGreen.setImageAlpha(255);
        loackButton = false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }




    /**
     * Shows the plain cloud icon while logged in and hides it otherwise. HistoryComplete calls it
     * to undo the sync icon set by HistoryGet.
     */
    private void setloginicon(){
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (cloudimageView !=null) {
                    if (Application.isLogined()) {
                        cloudimageView.setImageResource(R.drawable.cloud);
                        cloudimageView.setVisibility(View.VISIBLE);
                    } else {
                        cloudimageView.setVisibility(View.INVISIBLE);
                    }
                }
            }

        });

    }

    /**
     * Periodic syncing is delegated to the activity and is started only when polling of pending
     * items is enabled.
     */
    private void syncEverysec(int delay){
        if ( Application.getInstance().pollingPending){
            MainSmartLockActivity.getInstance().syncPairingEverysec( delay);
        }
    }


    /**
     * Each call shows images[imageIndex], which must be a valid index. It fades in over 2000 ms
     * (decelerating), then fades out over the next 2000 ms (accelerating, offset 2000). Unless
     * stop is set, the end of a cycle moves to the next index and wraps to 0 when forever is set.
     * Example with {A, B} and forever: A plays; since 1 > 0 it moves to B; then 1 > 1 is false, so
     * it wraps to A again.
     */
    private void animate(final ImageView imageView, final int[] images, final int imageIndex, final boolean forever,final boolean stop) {
        if (!animationActive){
            return;
        }
        // Returns without changing the view when it is null or the list is empty.
        if ((imageView==null)||(images.length==0)) {
            return;
        }
        imageView.setVisibility(View.INVISIBLE);
        imageView.setImageResource(images[imageIndex]);

        Animation fadein = new AlphaAnimation(0f, 1.0f);
        fadein.setInterpolator(new DecelerateInterpolator());
        fadein.setDuration(2000);

        Animation fadeout = new AlphaAnimation(1.0f, 0f);
        fadeout.setInterpolator(new AccelerateInterpolator());
        fadeout.setStartOffset(2000);
        fadeout.setDuration(2000);

        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(fadein);
        animation.addAnimation(fadeout);
        animation.setRepeatCount(1);
        imageView.setAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // A stopped animation never chains, so stop calls play only the first image once.
                if (!stop) {
                    if (images.length - 1 > imageIndex) {
                        animate(imageView, images, imageIndex + 1, forever, false); //Calls itself until it gets to the end of the array
                    } else {
                        if (forever) {
                            animate(imageView, images, 0, forever, false);  //Calls itself to start the animation all over again in a loop if forever = true
                        }
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

    }

    /**
     * Turns on animationActive and loops the green ring's single image forever on the UI thread as
     * a waiting indicator.
     */
    public void StartWaitAnimation(){
         MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        animationActive = true;
                        final int[] animationList = new int[]{R.drawable.klitronopenringgreenb};
                        if (overlay_imageOpenbuttonGreen!=null) {
                            animate(overlay_imageOpenbuttonGreen,animationList,0,true,false);
                            overlay_imageOpenbuttonGreen.setVisibility(View.INVISIBLE);
                        }
                    }
                });
    }


    /**
     * With stop set, only the green image at index 0 plays, once. The red entry is never reached
     * because no chaining occurs.
     */
    public void StopWaitAnimation(){
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (OpenButtonfadeIn!=null) {
                    OpenButtonfadeIn.setRepeatCount(0);
                }
                final int[] animationList = new int[]{R.drawable.klitronopenringgreenb, R.drawable.klitronopenringredb };
                if (overlay_imageOpenbuttonGreen!=null) {
                    animate(overlay_imageOpenbuttonGreen,animationList,0,true,true);
                    overlay_imageOpenbuttonGreen.setImageAlpha(255);
                }
            }
        });
    }

    /**
     * Hides the status icons through StopWaitIcons and locks the open button, both on the UI
     * thread.
     */
    private void INVISIBLEbutton() {
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                StopWaitIcons();
                loackButton = true;
            }
        });
    }

    /**
     * Makes the next successful tap run the user command instead of opening, and shows the cancel
     * button. If the button is still locked, it schedules the four-second unlock.
     */
    public void onCommandByUser(){
        openButtonMode = TopenButtonMode.Command;
        Cancelbutton.setVisibility(View.VISIBLE);
        setOpenButtonVisibleDelay();
    }


    /**
     * Touches views directly without posting, so callers must already be on the UI thread. It
     * leaves only the blue ring visible, at full alpha.
     */
    public synchronized void StopWaitScanAnimation() {
        if (OpenButtonfadeIn!=null) {
            OpenButtonfadeIn.setRepeatCount(0);}
        if (overlay_imageOpenbuttonGreen!=null) {
            overlay_imageOpenbuttonGreen.setVisibility(View.INVISIBLE);
            overlay_imageOpenbuttonGreen.setImageAlpha(255);
        }
        if (overlay_imageOpenbuttonRed!=null) {
            overlay_imageOpenbuttonRed.setVisibility(View.INVISIBLE);
            overlay_imageOpenbuttonRed.setImageAlpha(255);
        }
        if (overlay_imageOpenbuttonBlue!=null) {
            overlay_imageOpenbuttonBlue.setVisibility(View.VISIBLE);
            overlay_imageOpenbuttonBlue.setImageAlpha(255);
        }
    }

    /**
     * Same green-ring stop as StopWaitAnimation but without the null check, so it assumes
     * onCreateView has already run.
     */
    public void StopWaitScanAnimation_old(){


        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (OpenButtonfadeIn!=null) {
                    OpenButtonfadeIn.setRepeatCount(0);
                }
                final int[] animationList = new int[] {R.drawable.klitronopenringgreenb, R.drawable.klitronopenringredb };
                animate(overlay_imageOpenbuttonGreen,animationList,0,true,true);
                overlay_imageOpenbuttonGreen.setVisibility(View.INVISIBLE);
                overlay_imageOpenbuttonGreen.setImageAlpha(255);
            }
        });
    }


    /**
     * Changes only the text. Visibility is left as it is, so the message appears only if the info
     * view is already shown.
     */
    public void showMessage(final String text){
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (textViewInfo != null) {
                    textViewInfo.setText(text);
                }
            }
        });
    }

    /**
     * BatteryUtils turns the raw level into a bucket. Buckets 1 to 5 pick battery01 to battery05
     * at 150 px width, and 6 picks battery07 at 60 px. Any other bucket keeps the previous image
     * but still resets the width to 150 and shows the icon.
     */
    public void setBatteryLevel(final double level) {
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                Log.d("setBatteryLevel", " Level = " + String.valueOf(level));
                int brate = (int) (BatteryUtils.getLevelButtery(level));
                ViewGroup.LayoutParams params = batteryImage.getLayoutParams();

                params.width = 150;
                switch (brate) {
                    case 1:
                        batteryImage.setImageResource(R.drawable.battery01);
                        break;
                    case 2:
                        batteryImage.setImageResource(R.drawable.battery02);
                        break;
                    case 3:
                        batteryImage.setImageResource(R.drawable.battery03);
                        break;
                    case 4:
                        batteryImage.setImageResource(R.drawable.battery04);
                        break;
                    case 5:
                        batteryImage.setImageResource(R.drawable.battery05);
                        break;
                    case 6: {
                        batteryImage.setImageResource(R.drawable.battery07);
                        params.width = 60;
                        break;
                    }
                }
                batteryImage.setLayoutParams(params);
                batteryImage.setVisibility(View.VISIBLE);


                // At bucket 5 or higher, the first reading drops the link and shows the alarm with
                // the percentage text. Later readings show nothing until the dialog is closed and
                // showbatteryalarm is cleared.
                if (brate >= 5) {
                    android.util.Log.d("Battery", "Battery info View " + String.valueOf(level) + " Level " + String.valueOf(BatteryUtils.getLevelButtery(level)));
                    if (!showbatteryalarm) {
                        showbatteryalarm = true;
                        if (brate >= 5) {
                            MainSmartLockActivity.getInstance().ShellService.disconnect();
                        }

                        MainSmartLockActivity.getInstance().ShowPrettyDialogMessageWithIconOK("", getString(R.string.batteryalarm)+" "+ Utils.BatteryPercent(level), R.drawable.important, new MainSmartLockActivity.CallBackCloseMessage() {
                            @Override
                            public void OnClose() {
                                showbatteryalarm = false;
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Direct setter for the tap lock used by status callbacks. No view is changed.
     */
    public void lockunlockButton(Boolean state){
        loackButton = state;
    }

    /**
     * Switches the cloud icon to its syncing image and shows the transfer-in-progress message.
     * Unlike most methods here, it runs on the caller's thread.
     */
    public void HistoryGet(int count){
        showHistroryIcon();
        cloudimageView.setVisibility(View.VISIBLE);
        cloudimageView.setImageResource(R.drawable.cloud_sync);
        textViewInfo.setText(getString(R.string.historytransferinprogresspleasewait));
        textViewInfo.setVisibility(View.VISIBLE);
    }

    /**
     * Returns the cloud icon to its login state and hides the info message once the transfer ends.
     */
    public void HistoryComplete(int count){
        setloginicon();
        showHistroryIcon();
        textViewInfo.setVisibility(View.INVISIBLE);

        getActivity();

    }

    public void showInfoByNFC(String mac){
    }


    public void showmessageCommandOpenNotCompleted(){
    }
    /**
     * Sets history icon visibility from the history count on the UI thread. On a setting device it
     * also reads the history and pending tables directly. The pending check comes last, so when
     * both tables have rows the pending image is the one left showing.
     */
    public void showHistroryIcon(){
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (imageHistory!=null) {
                    if (HistroryDataSource.GetHistoryCount() == 0) {
                        imageHistory.setVisibility(View.INVISIBLE);
                    } else {
                        imageHistory.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        Application.getInstance();
        if (Application.isSettingDevice()){
            HistroryDataSource dataSource = new HistroryDataSource(MainSmartLockActivity.getInstance());
            dataSource.open();
            if (dataSource.getAll().size()>0){
                imageHistory.setVisibility(View.VISIBLE);
                imageHistory.setImageResource(R.drawable.historyhas);
            }
            dataSource.close();
            PendingDataSource PendingdataSource = new PendingDataSource(MainSmartLockActivity.getInstance());
            PendingdataSource.open();
            if (PendingdataSource.getAllPendig().size()>0){
                imageHistory.setVisibility(View.VISIBLE);
                imageHistory.setImageResource(R.drawable.pending);
            }

            PendingdataSource.close();
        }
    }

    /**
     * Icon codes 0 to 5 pick the popup image; other codes leave the layout's default image.
     * Touching outside closes the popup, and a Timer dismisses it on the UI thread after 6000 ms.
     */
    private void displayPopupWindow(View anchorView, String text, int icon) {
        final PopupWindow popup = new PopupWindow(MainSmartLockActivity.getInstance());
         View layout = MainSmartLockActivity.getInstance().getLayoutInflater().inflate(R.layout.popup_content, null);
         popup.setContentView(layout);
        ImageView iv = layout.findViewById(R.id.imageView5);
        switch (icon){
            case 0: iv.setImageResource(R.drawable.notfoundklitron); break;
            case 1: iv.setImageResource(R.drawable.dooropen); break;
            case 2: iv.setImageResource(R.drawable.notfoundklitron); break;
            case 3: iv.setImageResource(R.drawable.fingerprint); break;
            case 4: iv.setImageResource(R.drawable.important); break;
            case 5: iv.setImageResource(R.drawable.important); break;

        }
        TextView tv = layout.findViewById(R.id.tvCaption);
        tv.setText(text);
        // Set content width and height
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        // Closes the popup window when touch outside.
        popup.setOutsideTouchable(true);
        popup.setFocusable(true);
        // Removes default background.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // Show exactly below anchor object.
        popup.showAsDropDown(anchorView);
        // Show at a particular location in screen.
        popup.showAtLocation(anchorView, Gravity.CENTER , 0, 0);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        popup.dismiss();
                    }
                });
            }
        }, 6000);

    }

    public void showBLEstate(int state){
        if (imagebleView!=null) {
            // Any other adapter state, including the turning-on and turning-off states, shows the
            // Bluetooth-off warning icon.
            if (state ==  12 /*BluetoothAdapter.STATE_ON*/) {
                imagebleView.setVisibility(View.INVISIBLE);
            } else {
                imagebleView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows only the blue ring and starts an endless 360-degree turn of the open button, keeping
     * the animation in blueAnimation so stopRotate can cancel it.
     */
    private void onStartScan(){
        overlay_imageOpenbuttonGreen.setVisibility(View.INVISIBLE);
        overlay_imageOpenbuttonRed.setVisibility(View.INVISIBLE);
        overlay_imageOpenbuttonBlue.setVisibility(View.VISIBLE);
        blueAnimation = startRotate(OpenButton, 360);
    }

    public void onTrytoConnect(String deviceName){
    }

    private void onStopScan(){
    }

    /**
     * Ends the scan UI, unlocks the button four seconds later if it is locked, and reports the
     * device name followed by "not found."
     */
    public void onStopScanTimeoutAction(String devicename){
        stopRotate(blueAnimation);
        textViewInfo.setVisibility(View.INVISIBLE);
        if (overlay_imageOpenbuttonBlue!=null) {
            overlay_imageOpenbuttonBlue.setImageResource(R.drawable.klitronopenringblue);
        }
        resetConnection(false);
        setOpenButtonVisibleDelay();
        MainSmartLockActivity.getInstance().ShowPrettyDialogMessageWithIconOK("", devicename + " not found.", R.drawable.notfoundklitron, new MainSmartLockActivity.CallBackCloseMessage() {
            @Override
            public void OnClose() {

            }
        });

    }

    /**
     * Leaves only the blue ring visible while connected. Unlike onStartScan, no rotation is
     * started here.
     */
    public void onConnectAction(){
        overlay_imageOpenbuttonGreen.setVisibility(View.INVISIBLE);
        overlay_imageOpenbuttonRed.setVisibility(View.INVISIBLE);
        overlay_imageOpenbuttonBlue.setVisibility(View.VISIBLE);
    }

    /**
     * Position 1 shows the opened image and a door-open dialog, and 2 shows the closed image.
     * Other values keep the old image and tag. The icon is hidden in every case, and the tag is
     * updated so StartWaitAnimationIcons replays the current state.
     */
    public void onGetDoorPosition(int doorPos){
        doorimageViewfr.setVisibility(View.INVISIBLE);
        switch (doorPos){
            case 1: doorimageViewfr.setTag(R.drawable.dooropened48); doorimageViewfr.setImageResource(R.drawable.dooropened48);
                MainSmartLockActivity.getInstance().ShowPrettyDialogMessageWithIconOK("", getString(R.string.thedoorisopen), R.drawable.dooropen, new MainSmartLockActivity.CallBackCloseMessage() {
                    @Override
                    public void OnClose() {

                    }
                }); break;
            case 2: doorimageViewfr.setTag(R.drawable.doorclosed48);doorimageViewfr.setImageResource(R.drawable.doorclosed48); break;
        }
    }

    public void setBlutoothlock(){
    }

    public void setBlutoothUnlock(){
    }

    /**
     * Locks the button, then picks a ring from the tongue position: 1 shows red and 2 shows green.
     * Any other value leaves the rings unchanged. The lock icon image and tag are chosen
     * separately, with every value other than 1 or 2 falling back to the question-mark image.
     */
    public void onGettonguePosition(final int tonguePos){
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                textViewInfo.setVisibility(View.INVISIBLE);
                lockunlockButton(true);
                switch (tonguePos){
                    case 1:{
                        overlay_imageOpenbuttonGreen.setVisibility(View.INVISIBLE);
                        overlay_imageOpenbuttonRed.setVisibility(View.VISIBLE);
                        overlay_imageOpenbuttonBlue.setVisibility(View.INVISIBLE);
                        break;
                    }
                    case 2:{
                        overlay_imageOpenbuttonGreen.setVisibility(View.VISIBLE);
                        overlay_imageOpenbuttonRed.setVisibility(View.INVISIBLE);
                        overlay_imageOpenbuttonBlue.setVisibility(View.INVISIBLE);
                        break;
                    }
                }

                LockImageView.setVisibility(View.INVISIBLE);
                switch (tonguePos){
                    case 1: LockImageView.setTag(R.drawable.lockclosed48); LockImageView.setImageResource(R.drawable.lockclosed48); break;
                    case 2: LockImageView.setTag(R.drawable.lockopened48); LockImageView.setImageResource(R.drawable.lockopened48); break;
                    case 3: LockImageView.setTag(R.drawable.ic_quest); LockImageView.setImageResource(R.drawable.ic_quest); break;
                    default:LockImageView.setTag(R.drawable.ic_quest);LockImageView.setImageResource(R.drawable.ic_quest); break;
                }

            }
        });
    }


    /**
     * Hides the cancel button, battery bar and download icon immediately and stops fade loops.
     * After 4000 ms it restores the idle blue ring, hides everything else and stops the rotation.
     * In the disconnected status path the flag is already cleared, so setOpenButtonVisibleDelay
     * schedules nothing. Reached from a timeout with the flag still set, the button unlocks about
     * 8 seconds after the call.
     */
    private void onDisconnectAction(){
        resetConnection(true);
       animationActive = false;
        if (imageHistroyDownload!=null) {
            imageHistroyDownload.setVisibility(View.INVISIBLE);
        }
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setOpenButtonVisibleDelay();
                        overlay_imageOpenbuttonBlue.setImageResource(R.drawable.klitronopenringblue);
                        overlay_imageOpenbuttonBlue.setImageAlpha(255);
                        overlay_imageOpenbuttonBlue.setVisibility(View.VISIBLE);
                        overlay_imageOpenbuttonGreen.setVisibility(View.INVISIBLE);
                        overlay_imageOpenbuttonGreen.setImageAlpha(255);
                        overlay_imageOpenbuttonRed.setVisibility(View.INVISIBLE);
                        overlay_imageOpenbuttonRed.setImageAlpha(255);
                        batteryImage.setVisibility(View.INVISIBLE);
                        stopRotate(blueAnimation);
                        textViewInfo.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }, 4000);
    }

    /**
     * Stops the scan rotation and hides the info text at once, then runs the disconnect cleanup.
     */
    public void onConnectTimeoutAction(){
        stopRotate(blueAnimation);
        textViewInfo.setVisibility(View.INVISIBLE);
        onDisconnectAction();
    }


    /**
     * Same cleanup as a connect timeout.
     */
    public void onConnectFailedAction(){
        stopRotate(blueAnimation);
        textViewInfo.setVisibility(View.INVISIBLE);
       onDisconnectAction();
    }



    /**
     * Shows the download icon and spins it counter-clockwise (-360 degrees) until
     * onGetHistoryFromKlitronEndEvent stops it. This is not posted, so callers must be on the UI
     * thread.
     */
    public void onGetHistoryFromKlitronBeginEvent(){
        imageHistroyDownload.setVisibility(View.VISIBLE);
        historyAnimation = startHistoryRotate(imageHistroyDownload, -360);
    }

    public void onGetHistoryFromKlitronEndEvent(){
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The info text is hidden only when a history rotation was started.
                if (historyAnimation!=null) {
                    stopRotate(historyAnimation);
                    textViewInfo.setVisibility(View.INVISIBLE);
                }
                // clearAnimation detaches the rotation from the view so the icon does not keep its
                // last rotated frame while hidden.
                imageHistroyDownload.clearAnimation();
                imageHistroyDownload.setVisibility(View.INVISIBLE);
            }
        });

    }

    public void onCommadopenNotCompletedAction(){
        showMessage("Command not accepted");
    }

    /**
     * Ignored unless the link is disconnected. The latch is looked up by its NFC serial and
     * connected to as if the button was pressed. A null item or a lookup error does nothing.
     */
    public void scantoconnectByNFC(String sn){
        if (Application.getInstance().getBlutoothStatus() != Application.Tbluetoothsatsus.disconnected){
            return;
        }
        LatchesDataSource dataSource = new LatchesDataSource(MainSmartLockActivity.getInstance());
        dataSource.findbyNFCsn(sn, new LatchesDataSource.CallBackItem() {
            @Override
            public void OnCompleted(LatchListItem item) {
                if (item!=null){
                    MainSmartLockActivity.getInstance().startconnect(item, MainSmartLockActivity.Tconnectby.connectbybutton);
                }
            }

            @Override
            public void OnError(Exception ex) {

            }
        });
    }

    /**
     * Synchronized on the fragment, like stopRotate and StopWaitScanAnimation. It turns about the
     * view centre, one 4000 ms linear turn per cycle, repeating forever. fillAfter keeps the last
     * frame applied when the animation ends.
     */
    private synchronized RotateAnimation startRotate(Button buttton, float degrees)
    {
        RotateAnimation rotate = new RotateAnimation(0, degrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setFillAfter(true);
        rotate.setFillEnabled(true);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        buttton.startAnimation(rotate);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        return rotate;
    }

    /**
     * Same endless 4000 ms turn as startRotate, used for the history download icon and not
     * synchronized.
     */
    private RotateAnimation startHistoryRotate(ImageView anim, float degrees) {
        RotateAnimation rotate = new RotateAnimation(0, degrees,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(4000);
        rotate.setFillAfter(true);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());

        anim.startAnimation(rotate);

        rotate.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return rotate;
    }

    /**
     * Null animations or ones that have not started are skipped. Otherwise cancel stops the
     * animation and reset returns it to its initial state.
     */
    private synchronized void stopRotate(RotateAnimation anim) {
        if ((anim != null) && (anim.hasStarted() )){
            anim.cancel();
            anim.reset();
        }
    }

    /**
     * Every non-disconnected state locks the button, and scanning also starts the blue rotation.
     * Disconnected runs the delayed cleanup, hides the status icons and unlocks the button
     * immediately.
     */
    public void BlutoothStatusChanged(Application.Tbluetoothsatsus oldstatus, Application.Tbluetoothsatsus newStatus){
        switch (newStatus){
            case scanning: { onStartScan(); lockunlockButton(true); break;}
            case connecting: { lockunlockButton(true);break;}
            case connected: { lockunlockButton(true);break;}
            case disconnecting: { lockunlockButton(true);break;}
            case disconnected: {onDisconnectAction();StopWaitIcons();lockunlockButton(false);break;}
        }
    }


    /**
     * The location warning icon is shown only while location is disabled.
     */
    public void LocationStatusChanged(Boolean isenabled){
        if (isenabled){
            imagelocationView.setVisibility(View.INVISIBLE);
        }else{
            imagelocationView.setVisibility(View.VISIBLE);
        }
    }

}
