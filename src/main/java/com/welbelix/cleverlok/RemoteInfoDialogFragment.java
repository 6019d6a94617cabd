/*
 * Shows a one-off status report for a lock as a dialog. newInstance turns the report's enum fields
 * into small integer codes in the fragment's argument Bundle. onCreate reads them back into
 * fields. onCreateDialog then maps each code to a text, an icon or a hidden section of an inflated
 * layout, and wraps that layout in an AlertDialog. The battery gauge is drawn by setBatteryLevel,
 * which runs on the main activity's UI thread and can raise a separate battery alarm. Because the
 * state lives in the arguments, it is rebuilt from them if the system recreates the fragment.
 */
package com.welbelix.cleverlok;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.welbelix.cleverlock.bluetooth.KlitronController;
import com.welbelix.klitron.classes.RemoteInfoClass;
import com.welbelix.utils.BatteryUtils;
import com.welbelix.utils.Log;

public class RemoteInfoDialogFragment extends DialogFragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;
    private String klitronname;
    private String klitrontime;
    /**
     * Integer codes written by newInstance. doorpos and coverpos use 0 for unknown, 1 for closed
     * and 2 for open; doorlock and doorauto use 1 or 2. A key missing from the arguments reads
     * back as 0.
     */
    private int doorpos = 0;
    private int doorlock = 0;
    private int doorauto = 0;
    private String battery = "";
    private String Temperature = "";
    /**
     * Tongue codes: 0 unknown, 1 back, 2 front, 3 middle.
     */
    private int tonguePosAfter = 0;
    private int tonguePosBefore = 0;
    private int coverpos = 0;
    /**
     * Raw battery reading; onCreateDialog hides the battery icon for values under 0.1.
     */
    private double batteryValue = 0.0;

    /**
     * Inflated on each onCreateDialog call and handed to the AlertDialog as its content.
     */
    private View dialogView = null;


    public RemoteInfoDialogFragment() {
        // Required empty public constructor
    }


    /**
     * Requires a non-null report with a non-null LatchItem, because its uName is read first. The
     * default branches of the switches write no key, so onCreate reads an unmatched value back as
     * 0 and the dialog shows it as unknown.
     */
    public static RemoteInfoDialogFragment newInstance(RemoteInfoClass remoteInfoClass) {
        RemoteInfoDialogFragment fragment = new RemoteInfoDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, remoteInfoClass.LatchItem.uName);
        args.putString(ARG_PARAM2, remoteInfoClass.time);
        args.putDouble("batteryValue", remoteInfoClass.batteryValue);
        switch (remoteInfoClass.doorpos) {
            case unknow:
                args.putInt("doorpos", 0);
                break;
            case Closed:
                args.putInt("doorpos", 1);
                break;
            case Opend:
                args.putInt("doorpos", 2);
                break;
            default:
                break;
        }
        switch (remoteInfoClass.coverpos) {
            case unknow:
                args.putInt("coverpos", 0);
                break;
            case Closed:
                args.putInt("coverpos", 1);
                break;
            case Opend:
                args.putInt("coverpos", 2);
                break;
            default:
                break;
        }

        // Any tongue position other than Back, including unknown, is stored as 1; Back is stored
        // as 2.
        if (remoteInfoClass.tonguePos == KlitronController.TtonguePos.Back) {
            args.putInt("doorlock", 2);
        } else {
            args.putInt("doorlock", 1);
        }
        switch (remoteInfoClass.tonguePosBefore) {
            case unknow:
                args.putInt("tonguePosBefore", 0);
                break;
            case Back:
                args.putInt("tonguePosBefore", 1);
                break;
            case Front:
                args.putInt("tonguePosBefore", 2);
                break;
            case Middle:
                args.putInt("tonguePosBefore", 3);
                break;
            default:
                break;
        }
        switch (remoteInfoClass.tonguePosAfter) {
            case unknow:
                args.putInt("tonguePosAfter", 0);
                break;
            case Back:
                args.putInt("tonguePosAfter", 1);
                break;
            case Front:
                args.putInt("tonguePosAfter", 2);
                break;
            case Middle:
                args.putInt("tonguePosAfter", 3);
                break;
            default:
                break;
        }
        // Any mode other than Auto is stored as 2, which onCreateDialog shows with the unchecked
        // icon.
        if (remoteInfoClass.autoManual == KlitronController.TautoManual.Auto) {
            args.putInt("doorauto", 1);
        } else {
            args.putInt("doorauto", 2);
        }

        args.putString("Temperature", remoteInfoClass.Temperature);
        args.putString("battery", remoteInfoClass.battery);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the fields keep their defaults: codes of 0 and empty battery and
        // temperature texts, while the name and time stay null.
        if (getArguments() != null) {
            klitronname = getArguments().getString(ARG_PARAM1);
            klitrontime = getArguments().getString(ARG_PARAM2);
            doorpos = getArguments().getInt("doorpos");
            doorlock = getArguments().getInt("doorlock");
            doorauto = getArguments().getInt("doorauto");
            battery = getArguments().getString("battery");
            Temperature = getArguments().getString("Temperature");
            tonguePosAfter = getArguments().getInt("tonguePosAfter");
            tonguePosBefore = getArguments().getInt("tonguePosBefore");
            coverpos = getArguments().getInt("coverpos");
            batteryValue = getArguments().getDouble("batteryValue");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The dialog's content comes from onCreateDialog, so no layout is inflated here
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity is used without a null check, so the fragment must be attached when the
        // dialog is built.
        final FragmentActivity c = getActivity();
        // Inflated with a null parent because the AlertDialog, not a container, hosts the view.
        dialogView = c.getLayoutInflater().inflate(R.layout.fragment_remote_info_dialog, null);

        TextView textView = dialogView.findViewById(R.id.klitronametextview);
        TextView timeklitrontv = dialogView.findViewById(R.id.klitrotimeextview);
        timeklitrontv.setText(klitrontime);
        textView.setText(klitronname);

        TextView tempvaltv = dialogView.findViewById(R.id.TempValueTextView);
        tempvaltv.setText(Temperature);
        TextView battvaltv = dialogView.findViewById(R.id.BattValueTextView);
        battvaltv.setText(battery);

        LinearLayout beforelayout = dialogView.findViewById(R.id.beforeLayout);
        LinearLayout afterlayout = dialogView.findViewById(R.id.afterlayout);
        LinearLayout autolocklayout = dialogView.findViewById(R.id.autolocklayout);
        LinearLayout templuockout = dialogView.findViewById(R.id.templayout);
        LinearLayout batteryLayout = dialogView.findViewById(R.id.batterylayout);

        TextView dorrtxt = dialogView.findViewById(R.id.doorTextVew);
        ImageView droorpic = dialogView.findViewById(R.id.droorcloseimageView);
        ImageView batteryImagveView = dialogView.findViewById(R.id.imageViewBattery);

        // Example: a reading of 0.05 removes the icon from the layout, while 3.2 goes through
        // setBatteryLevel.
        if (batteryValue < 0.1) {
            batteryImagveView.setVisibility(View.GONE);
        } else {
            setBatteryLevel(batteryImagveView, batteryValue);
        }

        // Code 1 shows the closed state with a check icon. Code 2 hides the before, after,
        // auto-lock, temperature and battery sections and shows the open-door picture. Code 0 or
        // any other value keeps every section and shows a question icon.
        switch (doorpos) {

            case 1:
                droorpic.setImageResource(R.drawable.checkdet);
                dorrtxt.setText(R.string.thedoorisclose);

                break;
            case 2:
                dorrtxt.setText(R.string.thedoorisopen);
                beforelayout.setVisibility(View.GONE);
                afterlayout.setVisibility(View.GONE);
                autolocklayout.setVisibility(View.GONE);
                templuockout.setVisibility(View.GONE);
                batteryLayout.setVisibility(View.GONE);
                droorpic.setImageResource(R.drawable.dooropen);

                break;
            default:
                droorpic.setImageResource(R.drawable.ic_quest);
                break;
        }
        // Checked after the door switch, so an open cover overrides whatever door text and image
        // were set, and hides the same sections.
        if (coverpos == 2) {
            dorrtxt.setText(R.string.thecoverisopen);
            beforelayout.setVisibility(View.GONE);
            afterlayout.setVisibility(View.GONE);
            autolocklayout.setVisibility(View.GONE);
            templuockout.setVisibility(View.GONE);
            batteryLayout.setVisibility(View.GONE);
            droorpic.setImageResource(R.drawable.information);
        }

        ImageView imgDoorlock = dialogView.findViewById(R.id.doorBeforelockimageView);
        // 1 (back) shows the open lock and 2 (front) the closed lock; 3 (middle) and 0 both fall
        // through to the question icon.
        switch (tonguePosBefore) {

            case 1:
                imgDoorlock.setImageResource(R.drawable.lock_open);

                break;
            case 2:
                imgDoorlock.setImageResource(R.drawable.lock_close);

                break;
            default:
                imgDoorlock.setImageResource(R.drawable.ic_quest);

                break;
        }
        ImageView imgDoorlockAfter = dialogView.findViewById(R.id.doorAfterlockimageView);
        switch (tonguePosAfter) {

            case 1:
                imgDoorlockAfter.setImageResource(R.drawable.lock_open);

                break;
            case 2:
                imgDoorlockAfter.setImageResource(R.drawable.lock_close);

                break;
            default:
                imgDoorlockAfter.setImageResource(R.drawable.ic_quest);

                break;
        }

        ImageView imgauto = dialogView.findViewById(R.id.autoimageView);
        // 1 is Auto as set by newInstance, and 2 is any other mode.
        switch (doorauto) {

            case 1:
                imgauto.setImageResource(R.drawable.checkdet);

                break;
            case 2:
                imgauto.setImageResource(R.drawable.uncheckdet);

                break;
            default:
                imgauto.setImageResource(R.drawable.ic_quest);

                break;
        }
        Button btclse = dialogView.findViewById(R.id.closeButton);
        btclse.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();

            }
        });
        return createDSelectIcon(dialogView);
    }

    /**
     * Asks BatteryUtils for a level from the raw reading and picks an image for levels 1 to 6; any
     * other level keeps whatever image the view already had. It runs through
     * MainSmartLockActivity.getInstance(), so that activity instance must exist. Example: level 6
     * gets the narrow 60-pixel width, and every other level gets 150.
     */
    public void setBatteryLevel(final ImageView batteryImage, final double level) {
        MainSmartLockActivity.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.d("setBatteryLevel", " Level = " + level);
                final int batlevel = BatteryUtils.getLevelButtery(level);
                ViewGroup.LayoutParams imageViewParams = batteryImage.getLayoutParams();
                imageViewParams.width = 150;
                switch (batlevel) {
                    case 6:
                        batteryImage.setImageResource(R.drawable.battery07);

                        imageViewParams.width = 60;
                        break;
                    case 5:
                        batteryImage.setImageResource(R.drawable.battery05);

                        break;
                    case 4:
                        batteryImage.setImageResource(R.drawable.battery04);

                        break;
                    case 3:
                        batteryImage.setImageResource(R.drawable.battery03);

                        break;
                    case 2:
                        batteryImage.setImageResource(R.drawable.battery02);

                        break;
                    case 1:
                        batteryImage.setImageResource(R.drawable.battery01);

                        break;

                }
                // The edited params object must be set back on the view for the new width to take
                // effect, because setLayoutParams requests a new layout.
                batteryImage.setLayoutParams(imageViewParams);
                batteryImage.setVisibility(View.VISIBLE);
                // Levels 4 and above also open a battery alarm message with the important icon.
                // Its close callback does nothing.
                if (batlevel >= 4) {

                    MainSmartLockActivity.getInstance().ShowPrettyDialogMessageWithIconOK("", getString(R.string.batteryalarm), R.drawable.important, new MainSmartLockActivity.CallBackCloseMessage() {
                        @Override
                        public void OnClose() {

                        }
                    });

                }


            }

        });
    }

    /**
     * Wraps the given view in a plain AlertDialog with no title or buttons. The dialog closes
     * through the layout's close button or the dialog's default cancel handling.
     */
    private AlertDialog createDSelectIcon(View convertView) {
        final androidx.appcompat.app.AlertDialog.Builder alertDialog = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        alertDialog.setView(convertView);
        return alertDialog.create();
    }
}
