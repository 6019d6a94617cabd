/*
 * Shows and edits the serial line settings of the Modbus object that the main activity's
 * ShellService holds, in a dialog with one radio group per setting and a text field for the slave
 * address. findViews fills the widgets from the object's integer codes. Each radio tap then writes
 * its code straight into that object through onClick. Pressing the dismiss button runs
 * getSettings, which checks the typed address and only then calls ShellService.setModbus(). The
 * Modbus reference is fetched again from ShellService in each of these steps, and every step does
 * nothing to it when the service returns null.
 */
package com.welbelix.cleverlok;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.welbelix.klitron.modbus.Modbus;

/**
 * Registered as the click listener of every radio button, so one onClick handles all groups by
 * comparing the clicked view with each button field.
 */
public class modbussettingFragment extends DialogFragment implements View.OnClickListener {
    private TextView textView17;
    private EditText editText;
    private TextView textView18;
    /**
     * Within each group the button number matches the code value it stands for in Modbus, e.g.
     * baudrate4 for baudrateCode 4 and parity2 for paritybitCode 2.
     */
    private RadioGroup baudrateRadioGroup;
    private RadioButton baudrate1;
    private RadioButton baudrate2;
    private RadioButton baudrate3;
    private RadioButton baudrate4;
    private RadioButton baudrate5;
    private RadioButton baudrate6;
    private RadioButton baudrate7;
    private RadioButton baudrate8;
    private RadioButton baudrate9;
    private RadioButton baudrate10;
    private TextView textViewDatabits;
    private RadioGroup baudrateDataBitsRadioGroup;
    private RadioButton DataBits1;
    private RadioButton DataBits2;
    private RadioButton DataBits3;
    private RadioButton DataBits4;
    private RadioButton DataBits5;
    private TextView textViewStartbits;
    private RadioGroup startbitsRadioGroup;
    private RadioButton startbits1;
    private RadioButton startbits2;
    private RadioButton startbits3;
    private TextView textViewStopbits;
    private RadioGroup StopbitsRadioGroup;
    private RadioButton stopbits1;
    private RadioButton stopbits2;
    private RadioButton stopbits3;
    private TextView textViewParity;
    private RadioGroup parityRadioGroup;
    private RadioButton parity1;
    private RadioButton parity2;
    private RadioButton parity3;

    /**
     * Refreshed from ShellService by onCreateView, findViews, onClick and getSettings, and may be
     * null if the service has no Modbus object.
     */
    private Modbus modbus = null;


    // newInstance constructor for creating fragment with arguments
    static modbussettingFragment newInstance(int page) {
        modbussettingFragment fragmentFirst = new modbussettingFragment();
        Bundle args = new Bundle();
        args.putInt("num", page);
        fragmentFirst.setArguments(args);
        return fragmentFirst;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the dialog
        // itself.
        View view = inflater.inflate(R.layout.modbussettinglayout, container, false);
        getDialog().setTitle("Modbus");
        this.modbus = MainSmartLockActivity.getInstance().ShellService.getModbus();
        findViews(view);
        Button btn5 = (Button) view.findViewById(R.id.dismiss);
        // Radio choices are already written to Modbus by onClick, so this handler only has to
        // apply the address through getSettings and then close the dialog.
        btn5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSettings();
                getDialog().dismiss();

            }
        });
        return view;
    }


    /**
     * Binds every widget, unchecks every radio button, then checks the one button per group whose
     * number equals the matching Modbus code. It ends by registering this fragment as click
     * listener, and it must run before any onClick because onClick compares against the fields set
     * here.
     */
    private void findViews(View view) {
        textView17 = (TextView) view.findViewById(R.id.textView17);
        editText = (EditText) view.findViewById(R.id.editText);
        textView18 = (TextView) view.findViewById(R.id.textView18);
        baudrateRadioGroup = (RadioGroup) view.findViewById(R.id.baudrateRadioGroup);
        baudrate1 = (RadioButton) view.findViewById(R.id.baudrate1);
        baudrate2 = (RadioButton) view.findViewById(R.id.baudrate2);
        baudrate3 = (RadioButton) view.findViewById(R.id.baudrate3);
        baudrate4 = (RadioButton) view.findViewById(R.id.baudrate4);
        baudrate5 = (RadioButton) view.findViewById(R.id.baudrate5);
        baudrate6 = (RadioButton) view.findViewById(R.id.baudrate6);
        baudrate7 = (RadioButton) view.findViewById(R.id.baudrate7);
        baudrate8 = (RadioButton) view.findViewById(R.id.baudrate8);
        baudrate9 = (RadioButton) view.findViewById(R.id.baudrate9);
        baudrate10 = (RadioButton) view.findViewById(R.id.baudrate10);
        textViewDatabits = (TextView) view.findViewById(R.id.textViewDatabits);
        baudrateDataBitsRadioGroup = (RadioGroup) view.findViewById(R.id.baudrateDataBitsRadioGroup);
        DataBits1 = (RadioButton) view.findViewById(R.id.DataBits1);
        DataBits2 = (RadioButton) view.findViewById(R.id.DataBits2);
        DataBits3 = (RadioButton) view.findViewById(R.id.DataBits3);
        DataBits4 = (RadioButton) view.findViewById(R.id.DataBits4);
        DataBits5 = (RadioButton) view.findViewById(R.id.DataBits5);
        textViewStartbits = (TextView) view.findViewById(R.id.textViewStartbits);
        startbitsRadioGroup = (RadioGroup) view.findViewById(R.id.startbitsRadioGroup);
        startbits1 = (RadioButton) view.findViewById(R.id.startbits1);
        startbits2 = (RadioButton) view.findViewById(R.id.startbits2);
        startbits3 = (RadioButton) view.findViewById(R.id.startbits3);
        textViewStopbits = (TextView) view.findViewById(R.id.textViewStopbits);
        StopbitsRadioGroup = (RadioGroup) view.findViewById(R.id.StopbitsRadioGroup);
        stopbits1 = (RadioButton) view.findViewById(R.id.stopbits1);
        stopbits2 = (RadioButton) view.findViewById(R.id.stopbits2);
        stopbits3 = (RadioButton) view.findViewById(R.id.stopbits3);
        textViewParity = (TextView) view.findViewById(R.id.textViewParity);
        parityRadioGroup = (RadioGroup) view.findViewById(R.id.parityRadioGroup);
        parity1 = (RadioButton) view.findViewById(R.id.parity1);
        parity2 = (RadioButton) view.findViewById(R.id.parity2);
        parity3 = (RadioButton) view.findViewById(R.id.parity3);
        // Clearing all buttons first means that a null Modbus or a code with no matching button
        // leaves that group with nothing checked.
        baudrate1.setChecked(false);
        baudrate2.setChecked(false);
        baudrate3.setChecked(false);
        baudrate4.setChecked(false);
        baudrate5.setChecked(false);
        baudrate6.setChecked(false);
        baudrate7.setChecked(false);
        baudrate8.setChecked(false);
        baudrate9.setChecked(false);
        baudrate10.setChecked(false);
        DataBits1.setChecked(false);
        DataBits2.setChecked(false);
        DataBits3.setChecked(false);
        DataBits4.setChecked(false);
        DataBits5.setChecked(false);
        startbits1.setChecked(false);
        startbits2.setChecked(false);
        startbits3.setChecked(false);
        stopbits1.setChecked(false);
        stopbits2.setChecked(false);
        stopbits3.setChecked(false);
        parity1.setChecked(false);
        parity2.setChecked(false);
        parity3.setChecked(false);
        Modbus modbus = MainSmartLockActivity.getInstance().ShellService.getModbus();
        this.modbus = modbus;
        if(modbus != null)
        {
            // The address field starts from the stored address as text, and getSettings later
            // parses it back to an int.
            editText.setText(modbus.getaddressStr());
            // Example: baudrateCode 3 checks baudrate3, while 0 or 11 falls to default and leaves
            // the baud rate group unchecked.
            switch (this.modbus.baudrateCode)
            {
                case 1:
                    baudrate1.setChecked(true);
                    break;
                case 2:
                    baudrate2.setChecked(true);
                    break;
                case 3:
                    baudrate3.setChecked(true);
                    break;
                case 4:
                    baudrate4.setChecked(true);
                    break;
                case 5:
                    baudrate5.setChecked(true);
                    break;
                case 6:
                    baudrate6.setChecked(true);
                    break;
                case 7:
                    baudrate7.setChecked(true);
                    break;
                case 8:
                    baudrate8.setChecked(true);
                    break;
                case 9:
                    baudrate9.setChecked(true);
                    break;
                case 10:
                    baudrate10.setChecked(true);
                    break;
                default:
                    break;
            }

            switch (this.modbus.databitCode)
            {
                case 1:
                    DataBits1.setChecked(true);
                    break;
                case 2:
                    DataBits2.setChecked(true);
                    break;
                case 3:
                    DataBits3.setChecked(true);
                    break;
                case 4:
                    DataBits4.setChecked(true);
                    break;
                case 5:
                    DataBits5.setChecked(true);
                    break;
                default:
                    break;
            }
            // DataBits4 is the only data bits button left enabled, so a user can select only it,
            // though the switch above may still have checked a disabled one.
            DataBits1.setEnabled(false);
            DataBits2.setEnabled(false);
            DataBits3.setEnabled(false);
            DataBits5.setEnabled(false);
            switch (this.modbus.startbitCode)
            {
                case 1:
                    startbits1.setChecked(true);
                    break;
                case 2:
                    startbits2.setChecked(true);
                    break;
                case 3:
                    startbits3.setChecked(true);
                    break;
                default:
                    break;
            }
            // Only startbits1 stays selectable in the start bits group.
            startbits2.setEnabled(false);
            startbits3.setEnabled(false);

            switch (this.modbus.stopbitCode)
            {
                case 1:
                    stopbits1.setChecked(true);
                    break;
                case 2:
                    stopbits2.setChecked(true);
                    break;
                case 3:
                    stopbits3.setChecked(true);
                    break;
                default:
                    break;
            }
            // Only stopbits1 stays selectable in the stop bits group.
            stopbits2.setEnabled(false);
            stopbits3.setEnabled(false);

            // All three parity buttons stay enabled, so parity is the one serial setting besides
            // baud rate with a free choice.
            switch (this.modbus.paritybitCode)
            {
                case 1:
                    parity1.setChecked(true);
                    break;
                case 2:
                    parity2.setChecked(true);
                    break;
                case 3:
                    parity3.setChecked(true);
                    break;
                default:
                    break;
            }
        }



        // setChecked above does not fire click listeners, and disabled buttons deliver no clicks,
        // so onClick sees only taps on enabled buttons.
        baudrate1.setOnClickListener(this);
        baudrate2.setOnClickListener(this);
        baudrate3.setOnClickListener(this);
        baudrate4.setOnClickListener(this);
        baudrate5.setOnClickListener(this);
        baudrate6.setOnClickListener(this);
        baudrate7.setOnClickListener(this);
        baudrate8.setOnClickListener(this);
        baudrate9.setOnClickListener(this);
        baudrate10.setOnClickListener(this);
        DataBits1.setOnClickListener(this);
        DataBits2.setOnClickListener(this);
        DataBits3.setOnClickListener(this);
        DataBits4.setOnClickListener(this);
        DataBits5.setOnClickListener(this);
        startbits1.setOnClickListener(this);
        startbits2.setOnClickListener(this);
        startbits3.setOnClickListener(this);
        stopbits1.setOnClickListener(this);
        stopbits2.setOnClickListener(this);
        stopbits3.setOnClickListener(this);
        parity1.setOnClickListener(this);
        parity2.setOnClickListener(this);
        parity3.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Modbus modbus = MainSmartLockActivity.getInstance().ShellService.getModbus();
        this.modbus = modbus;
        // With no Modbus object the tap is ignored, though the radio button still shows as checked
        // on screen.
        if(modbus != null) {
            if (v == baudrate1) {
                modbus.baudrateCode=1;
            }
            else if (v == baudrate2) {
                modbus.baudrateCode=2;
            }
            else if (v == baudrate3) {
                modbus.baudrateCode=3;
            }
            else if (v == baudrate4) {
                modbus.baudrateCode=4;
            }
            else if (v == baudrate5) {
                modbus.baudrateCode=5;
            }
            else if (v == baudrate6) {
                modbus.baudrateCode=6;
            }
            else if (v == baudrate7) {
                modbus.baudrateCode=7;
            }
            else if (v == baudrate8) {
                modbus.baudrateCode=8;
            }
            else if (v == baudrate9) {
                modbus.baudrateCode=9;
            }
            else if (v == baudrate10) {
                modbus.baudrateCode=10;
            }

            else if (v == DataBits1) {
                modbus.databitCode=1;
            }
            else if (v == DataBits2) {
                modbus.databitCode=2;
            }
            else if (v == DataBits3) {
                modbus.databitCode=3;
            }
            else if (v == DataBits4) {
                modbus.databitCode=4;
            }
            else if (v == DataBits5) {
                modbus.databitCode=5;
            }

            else if (v == startbits1) {
                modbus.startbitCode=1;
            }
            else if (v == startbits2) {
                modbus.startbitCode=2;
            }
            else if (v == startbits3) {
                modbus.startbitCode=3;
            }
            else if (v == stopbits1) {
                modbus.stopbitCode=1;
            }
            else if (v == stopbits2) {
                modbus.stopbitCode=2;
            }
            else if (v == stopbits3) {
                modbus.stopbitCode=3;
            }

            else if (v == parity1) {
                modbus.paritybitCode=1;
            }
            else if (v == parity2) {
                modbus.paritybitCode=2;
            }
            else if (v == parity3) {
                modbus.paritybitCode=3;
            }
        }
    }

    /**
     * Reads the address field, parses it as a decimal int and applies it only inside the Modbus
     * slave range. Example: "12" sets address 12 and calls setModbus. "0" or "248" fails the range
     * test, so neither setAddress nor setModbus runs. An empty or non-numeric entry throws
     * NumberFormatException, which is logged.
     */
    private void getSettings() {
        Modbus modbus = MainSmartLockActivity.getInstance().ShellService.getModbus();
        this.modbus = modbus;
        if(modbus != null)
        {
            String inputLine = editText.getText().toString();
            try {
                int addr = Integer.parseInt(inputLine);
                // Valid Modbus slave address range
                if(addr >= 1 && addr <= 247) {
                    modbus.setAddress(addr);
                    // setModbus runs only after a valid address, so radio edits made in this
                    // dialog reach it only together with an accepted address.
                    MainSmartLockActivity.getInstance().ShellService.setModbus();
                }
            } catch (NumberFormatException nfe) {
                // The parse failure is only printed. The dialog still closes, because the dismiss
                // handler calls dismiss after getSettings returns normally.
                System.out.println("Could not parse " + nfe);
            }
        }
    }




}
