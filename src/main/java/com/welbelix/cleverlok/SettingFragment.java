/*
 * Builds the settings screen, where each switch, checkbox and the language spinner starts from a
 * value read from Application and writes changes back through Application setters. Some rows are
 * hidden by Application flags, by notification support or by the latch entry count, and several
 * others are hidden unconditionally. A language change stores the spinner index, asks
 * MainSmartLockActivity to refresh its menu and re-sets the labels kept in fields so they show the
 * new language. The reset and remove-account buttons act only for a signed-in user and go through
 * confirmation dialogs from MainSmartLockActivity. Removal also checks entered credentials against
 * the stored ones and calls AzureLib before resetting local state.
 */
package com.welbelix.cleverlok;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.klitron.database.LatchesDataSource;

public class SettingFragment extends Fragment
{
    /**
     * These labels, resetButton and the three text views below are kept as fields so the language
     * spinner's listener can re-apply their text after the language changes.
     */
    TextView textViewSound,textViewLang;
    Button resetButton;
    Switch  switchphonetic;
    private TextView textViewSMSReceiver;
    private TextView textViewSMSSend;
    private TextView textViewfingerlogin;

    /**
     * Creates the fragment without arguments; everything it shows is read from Application when
     * the view is built.
     */
    public static final SettingFragment newInstance()
    {
        return new SettingFragment();
    }





    /**
     * Inflates the settings layout and wires each control; for most controls the stored value is
     * applied with setChecked before the listener is attached, so restoring state does not trigger
     * a write back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        textViewSMSReceiver=(TextView)view.findViewById(R.id.textViewSMSReceiver);
        switchphonetic=(Switch)view.findViewById(R.id.switchphonetic);
        textViewSMSSend=(TextView)view.findViewById(R.id.textViewSMSSend);
        LinearLayout phoneticLayout=(LinearLayout)view.findViewById(R.id.phoneticLayout);
        // The phonetic row starts hidden when Application.phonetic is false, but the next check
        // shows it again whenever the latch data source reports more than one entry, so either
        // condition makes it visible.
        if(!Application.phonetic)
            phoneticLayout.setVisibility(View.GONE);
        if(new LatchesDataSource(MainSmartLockActivity.getInstance()).getFromListCount()>1)
        {
            phoneticLayout.setVisibility(View.VISIBLE);

        }


        switchphonetic.setChecked(Application.getPhoneticAction());
        switchphonetic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Application.getInstance().setPhoneticAction(isChecked);


            }
        });

        LinearLayout remotecommandLayout=(LinearLayout)view.findViewById(R.id.remotecommandLayout);

        Switch switchSMSReceiver=(Switch)view.findViewById(R.id.switchSMSReceiver);
        switchSMSReceiver.setChecked(Application.getSReceiverRemotecommnad());
        // Turning the receiver switch on stores the flag first and then calls
        // showSMSPhoneNumberDialog; turning it off only stores the flag.
        switchSMSReceiver.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Application.getInstance().setReceiverRemotecommnad(isChecked);
                if(isChecked==true)
                    showSMSPhoneNumberDialog();

            }
        });

        Switch switchSMSSend=(Switch)view.findViewById(R.id.switchSMSSend);
        // Here the listener is attached before the stored value is applied by the setChecked call
        // below, so a stored true fires it once during creation, saving true again and calling
        // showSMSPhoneNumberDialog.
        switchSMSSend.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Application.getInstance().setSendRemotecommnad(isChecked);
                if(isChecked==true)
                    showSMSPhoneNumberDialog();
            }
        });

        switchSMSSend.setChecked(Application.getSendRemotecommnad());

        // The sound row is hidden on every run, even though its switch is still restored and wired
        // further down.
        LinearLayout soundlayout=(LinearLayout)view.findViewById(R.id.soundlayout);
            soundlayout.setVisibility(View.GONE);
        textViewfingerlogin=(TextView)view.findViewById(R.id.textViewfingerlogin);
        CheckBox checkBoxAutoSelectKlitron=(CheckBox)view.findViewById(R.id.checkBoxAutoSelectKlitron);
        checkBoxAutoSelectKlitron.setChecked(Application.GetAutoSelectKlitron());
        checkBoxAutoSelectKlitron.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                Application.setAutoSelectKlitron(isChecked);
            }
        });
        // The auto-select checkbox is restored and given a listener, then hidden on every run.
        checkBoxAutoSelectKlitron.setVisibility(View.GONE);


        // The finger layout is removed when Application reports no fingerprint support; the
        // open-with-fingerprint switch inside this section is restored from storage but always
        // made invisible.
        LinearLayout openusfingerprint=(LinearLayout)view.findViewById(R.id.fingerlayout);
        if(!Application.getInstance().getFingerPrint())
            openusfingerprint.setVisibility(View.GONE);
        Switch switchfingeropen=(Switch)view.findViewById(R.id.switchfingeropen);
        if(Application.getInstance().getOpenWithFingerPrint())
            switchfingeropen.setChecked(true);
        else
            switchfingeropen.setChecked(false);
        switchfingeropen.setVisibility(View.INVISIBLE);
        switchfingeropen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                Application.getInstance().setOpenWithFingerPrint(isChecked);

            }
        });

        // This second fingerprint layout is removed from the layout flow with GONE on every run.
        LinearLayout openusfingerprint2=(LinearLayout)view.findViewById(R.id.openusfingerprint);
        openusfingerprint2.setVisibility(View.GONE);


        Switch switchfingerlogin=(Switch)view.findViewById(R.id.switchfingerlogin);
        if(Application.getInstance().getLoginWithFingerPrint())
            switchfingerlogin.setChecked(true);
        else
            switchfingerlogin.setChecked(false);
        switchfingerlogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {

                Application.getInstance().setLoginWithFingerPrint(isChecked);

            }
        });




        // The notification switch is restored from the stored value before the support check, so
        // its checked state is set even when it ends up hidden.
        Switch switchNotification=(Switch)view.findViewById(R.id.switchNotification);
        switchNotification.setChecked(Application.GetshowNotification());

        // Without notification support the whole row is removed and the switch made invisible; the
        // listener is attached in either case.
        if(!Application.supportNotification())
        {

            LinearLayout LinearLayoutNotification=(LinearLayout) view.findViewById(R.id.LinearLayoutNotification);
            LinearLayoutNotification.setVisibility(View.GONE);
            switchNotification.setVisibility(View.INVISIBLE);

        }
        switchNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                Application.setshowNotification(b);

            }
        });

        Switch switchSound=(Switch)view.findViewById(R.id.switchSound);
        switchSound.setChecked(Application.GetplaySound());
        switchSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                Application.setplaySound(b);

            }
        });


        textViewSound=(TextView)view.findViewById(R.id.textViewSound);
        textViewLang=(TextView)view.findViewById(R.id.textViewLang);
        Spinner spinnerLags=(Spinner)view.findViewById(R.id.spinnerLags);


        // The spinner lists the langs string array in array order, so the stored language is a
        // position in that array; for example, choosing the third entry stores 2.
        String[] langs = getResources().getStringArray(R.array.langs);
        ArrayAdapter<String> langsadapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_lag_item, langs);
        spinnerLags.setAdapter(langsadapter);

        // The stored selection is set before the listener; the spinner normally still reports its
        // initial selection after layout, so the listener also runs once with the stored index
        // when the screen appears.
        spinnerLags.setSelection(Application.getInstance().getLang());
        spinnerLags.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {


                // Stores the chosen index, refreshes the main activity's menu, then re-reads each
                // held label from resources; resetButton is assigned only further down, so this
                // relies on the callback running after onCreateView has returned.
                Application.setLang(getContext(),position);
                MainSmartLockActivity.getInstance().refreshMenu();
                resetButton.setText(R.string.resetaccount);
                   textViewSound.setText(R.string.sound);
                    textViewLang.setText(R.string.language);
                    textViewfingerlogin.setText(R.string.finerprintlogin);
                textViewSMSReceiver.setText(R.string.SMSRec);
                textViewSMSSend.setText(R.string.thisdeviceisusedtosendormanageremotecommand);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {

            }
        });




        resetButton =(Button)view.findViewById(R.id.Resetbutton);
        resetButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reset needs a signed-in user; otherwise only a please-sign-in message is shown
                // and nothing changes.
                if(Application.getInstance().isLogined()) {
                    MainSmartLockActivity.getInstance().showMessageOkWithCheckbox(getString(R.string.attention), getString(R.string.Ifyouproceedyouraccountwillberemovedfromthis), getString(R.string.clickAcepttocompletetheaction), new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
                        @Override
                        public void AnsYes() {

                            // Only the accepted answer resets; AnsNo leaves all settings and the
                            // account as they are.
                            Application.getInstance().reset();
                        }


                        @Override
                        public void AnsNo() {

                        }
                    });
                }
                else
                {
                    MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.pleasesignintocompleteoperation));
                }
            }
        });

        Button removeaccountButton=(Button)view.findViewById(R.id.removeaccountButton);
        // The remove-account button is made invisible; its handler below still describes the full
        // removal path.
        removeaccountButton.setVisibility(View.INVISIBLE);
        removeaccountButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Removal runs in three steps: a signed-in check, a confirmation with checkbox,
                // then a sign-in dialog whose entries must match the stored username and password.
                if(Application.getInstance().isLogined()) {
                    MainSmartLockActivity.getInstance().showMessageOkWithCheckbox(getString(R.string.attention), getString(R.string.Ifyouproceedyouraccountwilldeletefromthis), getString(R.string.clickAcepttocompletetheaction), new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
                        @Override
                        public void AnsYes()
                        {



                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            LayoutInflater inflater = getActivity().getLayoutInflater();

                            builder.setView(inflater.inflate(R.layout.dialog_signin, null))
                                    // Add action buttons
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            // check the entered credentials before removing the account

                                            TextView username = (TextView) ((AlertDialog) dialog).findViewById(R.id.username);


                                            TextView password = (TextView) ((AlertDialog) dialog).findViewById(R.id.password);

                                            // Both entries must equal the stored values exactly,
                                            // without trimming; any mismatch shows an
                                            // incorrect-password toast and no removal request is
                                            // made.
                                            if (username.getText().toString().equals(Application.getUsername()) && password.getText().toString().equals(Application.getpassword())) {

                                                // Local state is reset only when the service reports
                                                // completion with a null exception; an error or the
                                                // no-network callback leaves local data as it is and
                                                // shows nothing.
                                                AzureLib.getInstance().removeuser(new AzureLib.CallBackCompleted()
                                                {

                                                    @Override
                                                    public void onNotnetwork() {

                                                    }

                                                    @Override
                                                    public void OnCompleted(Exception errorexception) {

                                                        if(errorexception==null)
                                                         Application.getInstance().reset();

                                                    }
                                                });

                                            }
                                            else
                                            {
                                                Toast.makeText(getActivity(), getActivity().getText(R.string.error_incorrect_password), Toast.LENGTH_LONG).show();


                                            }


                                        }});
                            // Cancel only closes the sign-in dialog; no request is sent.
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            });
                            final AlertDialog alert = builder.create();
                            alert.show();



                        }


                        @Override
                        public void AnsNo() {

                        }
                    });
                }
                else
                {
                    MainSmartLockActivity.getInstance().showMessageOk("",getString(R.string.pleasesignintocompleteoperation));
                }
            }
        });
        return view;
    }

    private void showSMSPhoneNumberDialog() {

    }
}
