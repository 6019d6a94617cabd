/*
 * Shows the signed-in account's cloud email in an editable field and lets the user change it
 * through a two-step request to AzureLib. When the view is created, it asks for the mail of the
 * current account user ID. On success it stores the address in emailBuffrer and reveals the hidden
 * sections; on no network or an error it sends MainSmartLockActivity back to its login screen. A
 * change first sends the new address and receives an operationId. When the response code is 100, a
 * password prompt opens and step 2 sends that operationId, the password and the same address. A
 * second 100 logs the user out and shows login. setNetwork dims and disables the change button
 * while offline.
 */
package com.welbelix.cleverlok;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welbelix.Azure.AzureLib;
import com.welbelix.lib.NetworkUtil;

public class CloudSettigsFragment extends Fragment
{
    /**
     * Both layouts are set to GONE in onCreateView and become visible only in OnGetKey, so the
     * form is not usable before the account email has loaded.
     */
    private LinearLayout LayoutChangeEmail;
    private LinearLayout LayoutResetPassword;
    private TextView textView3;
    private TextView textView1;
    private EditText editTextChangeEmail;
    private Button buttonChangeEmail;
    private TextView textView2;
    private Button buttonResetPassword;

    public static final CloudSettigsFragment newInstance() {
        CloudSettigsFragment f = new CloudSettigsFragment();
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cloud_settigs, container, false);

        LayoutChangeEmail = (LinearLayout) v.findViewById(R.id.LayoutChangeEmail);
        LayoutResetPassword = (LinearLayout) v.findViewById(R.id.LayoutResetPassword);
        LayoutChangeEmail.setVisibility(View.GONE);
        LayoutResetPassword.setVisibility(View.GONE);
        textView3 = (TextView) v.findViewById(R.id.textView3);
        textView1 = (TextView) v.findViewById(R.id.textView1);
        editTextChangeEmail = (EditText) v.findViewById(R.id.editTextChangeEmail);
        buttonChangeEmail = (Button) v.findViewById(R.id.buttonChangeEmail);
        textView2 = (TextView) v.findViewById(R.id.textView2);
        buttonResetPassword = (Button) v.findViewById(R.id.buttonResetPassword);
        buttonChangeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed so surrounding spaces never count as a change; this one trimmed value is
                // sent in both steps and later stored as the username.
                final String email = editTextChangeEmail.getText().toString().trim();

                // emailBuffrer holds the address loaded from the cloud, so pressing the button
                // with that same address does nothing; while it is still null every entry differs,
                // but the button's layout is hidden until then.
                if (!email.equals(emailBuffrer)) {

                    // Hide software keyboard if open
                    InputMethodManager inputManager = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // The keyboard is closed before the modal progress dialog appears over the
                    // window.
                    inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);

                    // The spinner stays up until one of the two callbacks below dismisses it.
                    final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getString(R.string.please_wait));
                    progressDialog.show();

                    // Step 1 returns an operationId that ties the later password confirmation to
                    // this request; only response code 100 continues to the password prompt.
                    AzureLib.getInstance().RequestChangeEmail(email, new AzureLib.CallBackChangeEmail() {
                        @Override
                        public void OnError(Exception e) {
                            progressDialog.dismiss();
                        }

                        @Override
                        public void OnCompleted(int responeCode, final String operationId, String ret1, String ret2) {
                            progressDialog.dismiss();

                            if (responeCode == 100) {

                                // The reply can arrive after the fragment has left its activity,
                                // when getActivity() is null and no dialog can be built, so the
                                // flow stops here.
                                if (getActivity() == null) {
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setTitle(R.string.app_name);

                                final EditText input = new EditText(getActivity());

                                // The text class with the password variation masks what is typed.
                                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                                builder.setView(input);

                                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        // A fresh spinner for step 2; the one from step 1 was
                                        // already dismissed when its reply arrived.
                                        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                                        progressDialog.setMessage(getString(R.string.please_wait));
                                        progressDialog.show();

                                        String password = input.getText().toString();

                                        // Step 2 reuses the operationId from step 1, so it must
                                        // only run inside that step's completion.
                                        AzureLib.getInstance().RequestChangeEmailStep2( operationId, password, email, new AzureLib.CallBackChangeEmailStep2() {
                                            @Override
                                            public void OnError(Exception e)
                                            {
                                                progressDialog.dismiss();
                                            }

                                            @Override
                                            public void OnCompleted(int responeCode, final String Num)
                                            {
                                                progressDialog.dismiss();

                                                if (responeCode == 100) {

                                                    // After a code-100 reply the session is marked as
                                                    // not logged in and the new address is stored as the
                                                    // username, then the login screen is shown with
                                                    // argument 0.
                                                    Application.setlogined(false);
                                                   Application.setUsername(email);
                                                   MainSmartLockActivity.getInstance().showLogin(0);
                                                }
                                            }
                                        });
                                    }
                                });
                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                builder.show();
                            }
                        }
                    });
                }
            }
        });
        buttonResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Looks up the email for the stored account user ID; the result decides whether the form
        // is revealed or the user is sent to login.
        AzureLib.getInstance().getaccountMail(Application.getAccountUserID(), new AzureLib.CallBackRegisterUser() {
            @Override
            public void onNotnetwork()
            {
               MainSmartLockActivity.getInstance().showLogin(0);
            }

            @Override
            public void onGetError(String ref)
            {
                MainSmartLockActivity.getInstance().showLogin(0);
            }

            @Override
            public void OnGetKey(String key)
            {
                // Saved before the field is filled so the click handler compares against the
                // server's value, not against later edits.
                emailBuffrer = key;
                LayoutChangeEmail.setVisibility(View.VISIBLE);
                LayoutResetPassword.setVisibility(View.VISIBLE);
                editTextChangeEmail.setText(key);
            }
        });

        // A connectivity status of 0 counts as offline and any other value as connected.
        final boolean isconnected = NetworkUtil.getConnectivityStatus(getActivity()) == 0 ? false : true;
        setNetwork(isconnected);

        return v;
    }

    /**
     * Last email received from the cloud; null until OnGetKey runs.
     */
    private String emailBuffrer;


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Uses buttonChangeEmail, which is only assigned in onCreateView, so it must not be called
     * before the view exists. Offline, the button is drawn at half alpha and can be neither
     * enabled nor clicked; online, all three are restored.
     */
    public void setNetwork(boolean isconnected)
    {
        if (isconnected)
        {
            buttonChangeEmail.setAlpha(1f);
            buttonChangeEmail.setEnabled(true);
            buttonChangeEmail.setClickable(true);
        }else
        {
            buttonChangeEmail.setAlpha(0.5f);
            buttonChangeEmail.setEnabled(false);
            buttonChangeEmail.setClickable(false);
        }
    }
}
