/*
 * Loads the signed-in user's cloud profile into editable fields, lets the user send changes to it,
 * and offers removal of the account. onCreateView inflates the layout and binds the widgets
 * through findViews. It then starts a progress indicator and asks AzureLib for the profile, and
 * each of the three getUserInfo callbacks stops that indicator. The send button needs a non-empty
 * nickname before it calls updateUserInfo, and a successful update leads on to showLogin. Removal
 * needs a login, then a warning message, then a credentials dialog whose entries must match the
 * stored username and password before removeuser runs.
 */
package com.welbelix.cleverlok;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;

public class EditCloucUserInfoFragment extends Fragment {
    /**
     * Widget references are assigned by findViews and stay null until onCreateView runs, so the
     * network callbacks that write to them rely on the view already existing.
     */
    private TextView textViewUserInfoedit;
    private EditText editTextnicknameedit;
    private EditText editTextPhoneNumber;
    private TextView textViewnicknameedit;
    private TextView textViewPhoneNumber;
    private TextView textViewfirstnameedit;
    private EditText editTextfirstnameedit;
    private TextView textViewlastnameedit;
    private EditText editTextlastnameedit;
    private Button buttonSend;

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * The framework recreates fragments through a public no-argument constructor, so it must stay.
     */
    public EditCloucUserInfoFragment()
    {
    }

    /**
     * Attaches an empty argument Bundle; no values are stored in it, so the arguments carry
     * nothing.
     */
    public static EditCloucUserInfoFragment newInstance() {
        EditCloucUserInfoFragment fragment = new EditCloucUserInfoFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_edit_clouc_user_info, container, false);
        // Must run before the profile request below, because OnCompleted writes into the EditText
        // fields that findViews assigns.
        findViews(view);
        // Started here and stopped in whichever callback fires: no network, error or completion. A
        // failed load leaves the fields as the layout defines them.
        MainSmartLockActivity.getInstance().StartProgress("");
        AzureLib.getInstance().getUserInfo(new AzureLib.CallBackgetUserInfo() {
            @Override
            public void onNotnetwork() {
                MainSmartLockActivity.getInstance().StopProgress();
            }

            @Override
            public void OnError(Exception e) {
                MainSmartLockActivity.getInstance().StopProgress();
            }

            @Override
            public void OnCompleted(String id, String nickName, String firstName, String lastName, String email, String phonenumber) {
                // Only four of the six received values are shown; id and email are passed in but
                // not displayed.
                editTextfirstnameedit.setText(firstName);
                editTextlastnameedit.setText(lastName);
                editTextnicknameedit.setText(nickName);
                editTextPhoneNumber.setText(phonenumber);
                MainSmartLockActivity.getInstance().StopProgress();
            }
        });
        Button button = (Button) view.findViewById(R.id.removeaccountButton);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal is offered only while logged in; otherwise a plain sign-in prompt is
                // shown and nothing else happens.
                if(Application.getInstance().isLogined()) {

                    // First of two confirmation steps: only AnsYes opens the credentials dialog,
                    // and AnsNo leaves everything unchanged.
                    MainSmartLockActivity.getInstance().showMessageOkWithCheckbox(EditCloucUserInfoFragment.this.getString(R.string.attention), EditCloucUserInfoFragment.this.getString(R.string.Ifyouproceedyouraccountwilldeletefromthis), EditCloucUserInfoFragment.this.getString(R.string.clickAcepttocompletetheaction), new MainSmartLockActivity.CallBackAnsYesNoWithCheckbox() {
                        @Override
                        public void AnsYes() {
                            showDeleteAccountdialog();
                        }

                        @Override
                        public void AnsNo() {

                        }
                    });
                }
                else  MainSmartLockActivity.getInstance().showMessageOk("", EditCloucUserInfoFragment.this.getString(R.string.pleasesignintocompleteoperation));


            }
        });
        return view;
    }
    /**
     * Reuses the sign-in layout with the warning text placed in its caution field, so the user
     * must type their username and password again before the account is removed.
     */
    private void showDeleteAccountdialog()
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // The root is null because the AlertDialog, not a parent layout, hosts this view.
        View dialogView = inflater.inflate(R.layout.dialog_signin, null);
        final TextView alertusernameTextView = dialogView.findViewById(R.id.username);
        final TextView alertpasswordTextView = dialogView.findViewById(R.id.password);
        TextView textViewCaution = dialogView.findViewById(R.id.textViewCaution);
        textViewCaution.setText(R.string.Ifyouproceedyouraccountwilldeletefromthis);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Back presses and outside touches do not close the dialog, so it ends only through the OK
        // or Cancel button.
        builder.setCancelable(false);
        builder.setView(dialogView)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Both entries are compared with String.equals against the stored values,
                        // so the match is exact and case-sensitive. A single mismatched character
                        // shows the incorrect-password toast, and no request is sent.
                        if(alertusernameTextView.getText().toString().equals(Application.getUsername())&&alertpasswordTextView.getText().toString().equals(Application.getpassword())) {
                            AzureLib.getInstance().removeuser(new AzureLib.CallBackCompleted() {
                                @Override
                                public void OnCompleted(Exception exception) {
                                    // Local state is reset only when removal reports no exception.
                                    // A failure or a no-network result leaves the app signed in
                                    // and shows a failure message.
                                    if (exception == null)
                                        Application.getInstance().reset();
                                    else
                                        MainSmartLockActivity.getInstance().showMessageOk("", MainSmartLockActivity.getInstance().getString(R.string.updatefailed));

                                }

                                @Override
                                public void onNotnetwork() {
                                    MainSmartLockActivity.getInstance().showMessageOk("", MainSmartLockActivity.getInstance().getString(R.string.updatefailed));
                                }
                            });
                        }
                        else
                        {
                            // The dialog closes on this button press, so a retry starts again from
                            // the removal button.
                            Toast.makeText(getActivity(), getActivity().getText(R.string.error_incorrect_password),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Closes the dialog without contacting the server.
                        dialog.cancel();
                    }
                });
        AlertDialog alertD = builder.create();
        alertD.show();
    }

    /**
     * Called once per onCreateView; besides binding the widgets, it attaches the send handler,
     * which reads the four EditText fields when clicked.
     */
    private void findViews(View view) {

        textViewUserInfoedit = (TextView) view.findViewById(R.id.textViewUserInfoedit);
        textViewnicknameedit = (TextView) view.findViewById(R.id.textViewnicknameedit);
        editTextnicknameedit = (EditText) view.findViewById(R.id.editTextnicknameedit);
        textViewfirstnameedit = (TextView) view.findViewById(R.id.textViewfirstnameedit);
        editTextfirstnameedit = (EditText) view.findViewById(R.id.editTextfirstnameedit);
        textViewlastnameedit = (TextView) view.findViewById(R.id.textViewlastnameedit);
        editTextlastnameedit = (EditText) view.findViewById(R.id.editTextlastnameedit);
        editTextPhoneNumber  = (EditText) view.findViewById(R.id.editTextPhoneNumber);
        textViewPhoneNumber = (TextView) view.findViewById(R.id.textViewPhoneNumber);
        buttonSend = (Button) view.findViewById(R.id.buttonSend);
        buttonSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden only when some view has focus. The window token comes
                // from the clicked button, which belongs to the same window.
                View view = MainSmartLockActivity.getInstance().getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) MainSmartLockActivity.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                // The only check is on length, with no trimming: an empty nickname shows the error
                // toast and sends nothing, while a single space has length 1 and is sent. First
                // name, last name and phone may be empty.
                if(EditCloucUserInfoFragment.this.editTextnicknameedit.getText().toString().length()>0) {
                    MainSmartLockActivity.getInstance().StartProgress("");
                    // Sends the current text of all four fields, as they are at the moment of the
                    // click.
                    AzureLib.getInstance().updateUserInfo(EditCloucUserInfoFragment.this.editTextnicknameedit.getText().toString(), EditCloucUserInfoFragment.this.editTextfirstnameedit.getText().toString(), EditCloucUserInfoFragment.this.editTextlastnameedit.getText().toString(), EditCloucUserInfoFragment.this.editTextPhoneNumber.getText().toString(), new AzureLib.CallBackupdateUserInfo() {
                        // A network failure and a general error are handled the same way: progress
                        // stops and the update-failed message is shown with a close callback that
                        // does nothing.
                        @Override
                        public void onNotnetwork() {
                            MainSmartLockActivity.getInstance().StopProgress();
                            MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.updatefailed), new MainSmartLockActivity.CallBackCloseMessage() {
                                @Override
                                public void OnClose() {

                                }
                            });
                        }

                        @Override
                        public void OnError(Exception exception) {
                            MainSmartLockActivity.getInstance().StopProgress();
                            MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.updatefailed), new MainSmartLockActivity.CallBackCloseMessage() {
                                @Override
                                public void OnClose() {

                                }
                            });
                        }

                        // A separate outcome for a nickname the server reports as taken; it uses
                        // the message overload without a close callback.
                        @Override
                        public void OnNickNameError() {
                            MainSmartLockActivity.getInstance().StopProgress();
                            MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.nicknameusedbyotheruser));
                        }

                        // After a successful update, showLogin(0) runs only once the user closes
                        // the confirmation message, not when the update itself completes.
                        @Override
                        public void OnCompleted() {
                            MainSmartLockActivity.getInstance().StopProgress();
                            MainSmartLockActivity.getInstance().showMessageOk("", getString(R.string.accountupdated), new MainSmartLockActivity.CallBackCloseMessage() {
                                @Override
                                public void OnClose() {
                                    MainSmartLockActivity.getInstance().showLogin(0);
                                }
                            });
                        }
                    });


                }
                else
                    Toast.makeText(getActivity(), getString(R.string.error_blank_nickname), Toast.LENGTH_LONG).show();

            }});
    }



}
