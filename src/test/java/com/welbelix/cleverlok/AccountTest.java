/*
 * Robolectric tests that run the real main activity against the server object, whose tables the
 * tests seed and then inspect. Each test creates accounts, starts the app or signs in, acts on the
 * fragment on screen, and then waits until server rows or local state change. Account creation,
 * app start, waiting, alerts and the drawer all come from the base class helpers.
 */
package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.JsonObject;
import com.welbelix.klitron.classes.Pending;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.klitron.database.PendingDataSource;
import com.welbelix.lib.NetworkChangeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The account screens, the sync when the network comes back, and push messages. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Waits both for sign-in and for the first lock sync to finish, so later server checks are not
     * racing that sync.
     */
    private MainSmartLockActivity signedInApp(String id) {
        signedIn(id, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
        return activity;
    }

    /**
     * Waits for the activity's static ActiveFragment to be of the wanted type and resumed, so
     * getView() is non-null when the test uses it.
     */
    private static <T> T shown(Class<T> type) {
        waitFor(() -> type.isInstance(MainSmartLockActivity.ActiveFragment) && MainSmartLockActivity.ActiveFragment.isResumed());
        return type.cast(MainSmartLockActivity.ActiveFragment);
    }

    @Test
    public void editsTheNamesButNotToANicknameThatAnotherHolds() {
        // Ann's account is created first and holds the nickname "ann", so Bob's row sits at index
        // 1 of the accounts table.
        account("ann@mail.example", "x");
        String id = account("bob@mail.example", "pw");
        MainSmartLockActivity activity = signedInApp(id);
        openDrawerItem(activity, 2);
        EditCloucUserInfoFragment screen = shown(EditCloucUserInfoFragment.class);
        // Waits until the form shows the stored nickname before typing, so the loaded value cannot
        // replace the typed one.
        waitFor(() -> "bob".equals(((EditText) screen.getView().findViewById(R.id.editTextnicknameedit)).getText().toString()));

        ((EditText) screen.getView().findViewById(R.id.editTextnicknameedit)).setText("ann");
        screen.getView().findViewById(R.id.buttonSend).performClick();
        // Trying a nickname that another account holds shows an alert and leaves Bob's stored
        // nickname as "bob".
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        assertEquals("bob", server.table("accounts").get(1).get("nickname").getAsString());

        ((EditText) screen.getView().findViewById(R.id.editTextnicknameedit)).setText("bobby");
        ((EditText) screen.getView().findViewById(R.id.editTextfirstnameedit)).setText("Robert");
        screen.getView().findViewById(R.id.buttonSend).performClick();
        // A free nickname is saved, and the first name sent with it in the same request is saved
        // too.
        waitFor(() -> "bobby".equals(server.table("accounts").get(1).get("nickname").getAsString()));
        assertEquals("Robert", server.table("accounts").get(1).get("firstname").getAsString());
    }

    /**
     * Fills the reset form with the email, the same new password twice, and the given code, then
     * submits it.
     */
    private void sendReset(SignUpFragment screen, String code) {
        ((EditText) screen.getView().findViewById(R.id.username_edit_text)).setText("bob@mail.example");
        ((EditText) screen.getView().findViewById(R.id.password_edit_text)).setText("newpw");
        ((EditText) screen.getView().findViewById(R.id.password_again_edit_text)).setText("newpw");
        ((EditText) screen.getView().findViewById(R.id.code_edit_text)).setText(code);
        screen.getView().findViewById(R.id.action_button).performClick();
    }

    @Test
    public void resetsAForgottenPasswordWithItsCode() {
        account("bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        // The neutral button of the alert shown at startup leads to the reset screen.
        latestAlert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        SignUpFragment reset = shown(SignUpFragment.class);
        // The first send carries a made-up code. The test expects it to queue one mail in the
        // outbox and leave the password unchanged.
        sendReset(reset, "AAAAA");
        waitFor(() -> server.table("outbox").size() == 1);
        assertEquals("pw", server.table("accounts").get(0).get("password").getAsString());

        // Looks the screen up again rather than reusing the earlier reference.
        SignUpFragment again = shown(SignUpFragment.class);
        // The body of the queued mail is used as the code, which lets the new password be stored.
        sendReset(again, server.table("outbox").get(0).get("body").getAsString());
        waitFor(() -> "newpw".equals(server.table("accounts").get(0).get("password").getAsString()));
    }

    @Test
    public void changesTheAccountsEmailInTwoSteps() {
        String id = account("bob@mail.example", "pw");
        MainSmartLockActivity activity = signedInApp(id);
        // Drawer item 6 opens the cloud settings screen.
        openDrawerItem(activity, 6);
        CloudSettigsFragment screen = shown(CloudSettigsFragment.class);
        ((EditText) screen.getView().findViewById(R.id.editTextChangeEmail)).setText("robert@mail.example");
        screen.getView().findViewById(R.id.buttonChangeEmail).performClick();
        // Waits for the password prompt, which is told apart from other dialogs by its title being
        // the app name.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && activity.getString(R.string.app_name).equals(String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle())));
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(password).setText("pw");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "robert@mail.example".equals(server.table("accounts").get(0).get("email").getAsString()));
        // Both the server row and the app's local username must take the new address.
        waitFor(() -> "robert@mail.example".equals(Application.getUsername()));
    }

    private static EditText findEditText(AlertDialog dialog) {
        // Searches the dialog's whole view tree, since the input field's id is not used here.
        return findEditText(dialog.getWindow().getDecorView());
    }

    /**
     * Depth-first search that returns the first EditText found, or null when the tree holds none.
     */
    private static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aToDoMadeOfflineReachesTheCloudWhenTheNetworkIsBack() {
        String id = account("bob@mail.example", "pw");
        MainSmartLockActivity activity = signedInApp(id);
        // Stores a done to-do for lock "K1" only in the phone's local database.
        new PendingDataSource(activity).addPending(new Pending(0, 1, 1, null, id, "K1", ""));
        // Only state 1 makes the receiver sync, and it does so only while the app is activated.
        Intent online = new Intent(NetworkChangeReceiver.onNetworkStateChange).putExtra("state", 1);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(online);
        // The waited-for row shows the to-do was uploaded once the network came back.
        waitFor(() -> server.table("pending").size() == 1);
        JsonObject row = server.table("pending").get(0);
        assertEquals("K1", row.get("klitronid").getAsString());
        assertEquals(1, row.get("done").getAsInt());
    }

    @Test
    public void pushCode200OnTheOpenScreenStoresTheNewKey() {
        String id = account("bob@mail.example", "pw");
        MainSmartLockActivity activity = signedInApp(id);
        // Starts with no latches stored, so a count of one later can only come from the push.
        assertEquals(0, new LatchesDataSource(activity).getFromListCount());
        shown(OpenFragment.class);
        // The lock and its installation are added after sign-in, so the sync at startup could not
        // have fetched them.
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.addInstallation(id, "K1", "Front door", 0, 0);
        JsonObject push = new JsonObject();
        push.addProperty("code", "200");
        push.addProperty("message", "refresh");
        JsonObject queued = new JsonObject();
        // The push row is addressed to the device id that the account's row holds.
        queued.addProperty("device", server.table("accounts").get(0).get("device").getAsString());
        queued.add("message", push);
        server.table("push").add(queued);
        // Code 200 makes the open screen fetch the new lock, and the push row is consumed once
        // delivered.
        waitFor(() -> new LatchesDataSource(activity).getFromListCount() == 1);
        assertTrue(server.table("push").isEmpty());
    }
}
