/*
 * Shows one form that either registers a new account or resets a password with a code, chosen by
 * the resetpassword argument. The factory stores the mode and e-mail in the arguments bundle,
 * onCreate reads them back, and onCreateView hides or relabels fields to match the mode. The
 * action button and the editor action on the repeat-password field both call signup, which
 * validates locally and only then calls AzureLib under a progress dialog. AzureLib callbacks close
 * that dialog and either route to MainSmartLockActivity's forgot-password or login screens or show
 * a message. setNetwork dims and disables the action button when connectivity is reported as
 * absent.
 */
package com.welbelix.cleverlok;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.lib.NetworkUtil;
import com.welbelix.lib.emailutils;

public class SignUpFragment extends Fragment {

    private Button mActionButton;

    private EditText usernameEditText;
    private EditText passwordEditText;
    private EditText passwordAgainEditText;
    private String email="";
    private boolean resetpassword;
    private EditText code_edit_text;
    private TextView textViewcode,textViewNickName,textViewFirstName,textViewLastName;
    private EditText editTextNickName;
    private EditText editTextFirstName;
    private EditText editTextLastName;


    /**
     * Public no-arg constructor required by Fragment classes
     */
    public SignUpFragment() {
    }

    /**
     * Factory method that returns a new instance of the signup or reset-password fragment.
     *
     * @param resetpassword - True for resetting the password, false for signup.
     * @param useremail - e-mail shown in the username field.
     * @return new instance of the SignUpFragment fragment.
     */
    public static final SignUpFragment newInstance(boolean resetpassword,String useremail) {
        SignUpFragment fragment = new SignUpFragment();
        Bundle args = new Bundle(3);

        // These keys must match the ones read back in onCreate.
        args.putBoolean("resetpassword",resetpassword);
        args.putString("email",useremail);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get the arguments from the bundle passed on fragment creation
        Bundle args = getArguments();
        // Requires an arguments bundle, so the fragment must be created through newInstance;
        // getArguments() returns null otherwise and this line throws. The framework restores the
        // arguments when it recreates the fragment.
        resetpassword = args.getBoolean("resetpassword");
        email = args.getString("email");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.activity_signup, container, false);

        textViewNickName=(TextView)view.findViewById(R.id.textViewNickName);
        editTextNickName=(EditText)view.findViewById(R.id.editTextNickName);
        textViewFirstName=(TextView)view.findViewById(R.id.textViewFirstName);
        editTextFirstName=(EditText)view.findViewById(R.id.editTextFirstName);

        textViewLastName=(TextView)view.findViewById(R.id.textViewLastName);
        editTextLastName=(EditText)view.findViewById(R.id.editTextLastName);

        // These two labels get the new-password prompts in reset mode and keep their layout text
        // in signup mode.
        final TextView textView27=(TextView)view.findViewById(R.id.textView27);
        final TextView textView28=(TextView)view.findViewById(R.id.textView28);




        usernameEditText = (EditText) view.findViewById(R.id.username_edit_text);
        // Prefills the username with the e-mail argument; in reset mode it is overwritten below
        // with the username stored in Application.
        usernameEditText.setText(email);
        mActionButton = (Button) view.findViewById(R.id.action_button);
        mActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signup();
            }
        });
        passwordEditText = (EditText) view.findViewById(R.id.password_edit_text);
        passwordAgainEditText = (EditText) view.findViewById(R.id.password_again_edit_text);
        code_edit_text=(EditText) view.findViewById(R.id.code_edit_text);
        textViewcode=(TextView)view.findViewById(R.id.textViewcode);
       // Signup mode hides the code field; reset mode instead hides the three name fields, labels
       // the button with the send text and relabels the password prompts for a new password.
       if(resetpassword==false)
       {
           code_edit_text.setVisibility(View.GONE);
           textViewcode.setVisibility(View.GONE);
       }
       else
       {
           usernameEditText.setText(Application.getUsername());
           mActionButton.setText(getText(R.string.send));
           textViewNickName.setVisibility(View.GONE);
           editTextNickName.setVisibility(View.GONE);
           textViewFirstName.setVisibility(View.GONE);
           editTextFirstName.setVisibility(View.GONE);
           textViewLastName.setVisibility(View.GONE);
           editTextLastName.setVisibility(View.GONE);
           textView27.setText(R.string.alert_dialog_password_new);
           textView28.setText(R.string.prompt_password_again_new);
       }

        // Set up the signup form.
        passwordAgainEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The repeat-password field submits either through the custom signup action id or
                // through IME_NULL, which hardware Enter sends; returning false leaves other
                // actions to default handling.
                if (actionId == R.id.edittext_action_signup ||
                        actionId == EditorInfo.IME_NULL) {
                    signup();
                    return true;
                }
                return false;
            }
        });

        // A connectivity status of 0 disables the button; any other value enables it.
        setNetwork(NetworkUtil.getConnectivityStatus(getActivity())!=0);

        return view;
    }



    /**
     * Attempts to sign up the account, or reset its password, as specified by the form.
     * If there are form errors (invalid email, missing fields, etc.), the
     * errors are presented and no request is made.
     */
    private void signup() {

        final String username = usernameEditText.getText().toString().trim();

        // Only addresses accepted by emailutils reach the field checks; anything else goes to the
        // invalid-address dialog at the end.
        if(emailutils.isemailvalid(username)) {
            final String password = passwordEditText.getText().toString().trim();
            final  String passwordAgain = passwordAgainEditText.getText().toString().trim();
            final  String code = code_edit_text.getText().toString().trim();

            final  String NickName = editTextNickName.getText().toString().trim();
            final  String FirstName = editTextFirstName.getText().toString().trim();
            final  String LastName = editTextLastName.getText().toString().trim();




            // All errors go into one toast built from the intro text and each failing check; the
            // password checks prefix error_join when an earlier error exists, so a blank password
            // plus a mismatch yields intro, blank-password, join, mismatch, then error_end.
            StringBuilder sb = new StringBuilder(getString(R.string.error_intro));

            boolean cancel = false;




            // The nickname is required only for signup; first and last names are never checked.
            if(resetpassword==false && NickName.length()==0) {
                sb.append(getString(R.string.error_blank_nickname));
                cancel = true;
            }



            if (username.length() == 0) {
                sb.append(getString(R.string.error_blank_username));
                cancel = true;
            }
            if (password.length() == 0) {
                if (cancel) sb.append(getString(R.string.error_join));
                sb.append(getString(R.string.error_blank_password));
                cancel = true;
            }
            // All fields were trimmed above, so passwords differing only in surrounding spaces
            // compare as equal.
            if (!password.equals(passwordAgain)) {
                if (cancel) sb.append(getString(R.string.error_join));
                sb.append(getString(R.string.error_mismatched_passwords));
                cancel = true;
            }

            sb.append(getString(R.string.error_end));


            // In reset mode the trimmed code must be exactly five characters; this text is
            // appended after error_end.
            if( resetpassword==true && code.length()!=5 )
            {
                cancel=true;
                sb.append(getString(R.string.error_Please_enter_the_code));

            }

            // Any failed check shows the collected text as a long toast and sends nothing.
            if (cancel) {
                Toast.makeText(getActivity(), sb.toString(), Toast.LENGTH_LONG).show();
            } else {
                // tell the user we're creating the account
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setMessage(getString(R.string.progress_signup));
                dialog.show();

                // perform the user signup attempt.
                if(resetpassword==true)
                {
                    // The code is upper-cased before sending, so an entry of abcde is sent as
                    // ABCDE.
                    final String codeupper=code.toUpperCase();
                    AzureLib.getInstance().resetPassword(username, password, codeupper, new AzureLib.CallBackResetPassword()
                    {
                        @Override
                        public void OnError(Exception exception)
                        {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), exception.toString(), Toast.LENGTH_LONG).show();
                        }



                        @Override
                        public void OnCompleted(int error, String message)
                        {

                            dialog.dismiss();

                            // Result 120 reopens the forgot-password screen with an empty address,
                            // 123 opens the login screen, and any other value only closes the
                            // progress dialog; the message argument is not used.
                            switch (error) {
                                case 120:
                                    MainSmartLockActivity.getInstance().showForgotPassword("");
                                    break;
                                case 123: {

                                    MainSmartLockActivity.getInstance().showLogin(0);
                                    break;
                                }
                                default:

                                    break;
                            }
                        }
                    });

                }
                else {

                    // No network only closes the progress dialog; an error shows the service
                    // message in a non-cancelable dialog; OnGetKey tells the user the account is
                    // not activated yet.
                    AzureLib.getInstance().registerAccount(username, password,NickName,FirstName,LastName, new AzureLib.CallBackRegisterUser() {
                        @Override
                        public void onNotnetwork() {
                            dialog.dismiss();
                        }

                        @Override
                        public void onGetError(String message) {
                            dialog.dismiss();
                            AlertDialog alertDialog = new AlertDialog.Builder(SignUpFragment.this.getActivity()).create();
                            alertDialog.setTitle(R.string.app_name);
                            alertDialog.setMessage(message);
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });

                            alertDialog.setCancelable(false);
                            alertDialog.show();


                        }

                        @Override
                        public void OnGetKey(String key) {
                            dialog.dismiss();

                            String message = getString(R.string.youraccountisnotactivatedyet);
                            AlertDialog alertDialog = new AlertDialog.Builder(SignUpFragment.this.getActivity()).create();
                            alertDialog.setTitle(R.string.app_name);
                            alertDialog.setMessage(message);
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            // OK opens the login screen, marks the app as signed
                                            // out and stores the username entered here.
                                            MainSmartLockActivity.getInstance().showLogin(0);
                                            Application.setlogined(false);
                                            Application.setUsername(username);
                                        }
                                    });

                            alertDialog.setCancelable(false);
                            alertDialog.show();
                        }
                    });

                }

            }
    }
        else {
            // An address rejected by emailutils shows a non-cancelable dialog that only its OK
            // button closes.
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();
            alertDialog.setTitle(R.string.app_name);
            alertDialog.setMessage(getString(R.string.invalidemailaddress));
            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            alertDialog.setCancelable(false);
            alertDialog.show();

        }
    }


    /**
     * Offline dims the button to half opacity and disables it; online restores full opacity and
     * enables it.
     */
    public void setNetwork(boolean status) {
        if(status)
        {
            mActionButton.setAlpha(1.0f);
            mActionButton.setEnabled(true);
            mActionButton.setClickable(true);
        }
        else
        {
            mActionButton.setAlpha(0.5f);
            mActionButton.setEnabled(false);
            mActionButton.setClickable(false);
        }

    }
}
