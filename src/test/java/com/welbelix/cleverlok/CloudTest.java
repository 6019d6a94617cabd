package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.EditText;

import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/** Sign-up, sign-in and the lock sync against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CloudTest extends AppTestBase {

    @Test
    public void signUpThenActivateThenSignIn() throws Exception {
        MainSmartLockActivity activity = startApp();
        // With no stored account, the first alert is the sign-in dialog; its negative button leads
        // to sign-up, which the next wait confirms.
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof SignUpFragment);
        SignUpFragment signUp = (SignUpFragment) MainSmartLockActivity.ActiveFragment;
        ((EditText) signUp.getView().findViewById(R.id.username_edit_text)).setText("ann@mail.example");
        ((EditText) signUp.getView().findViewById(R.id.password_edit_text)).setText("secret1");
        ((EditText) signUp.getView().findViewById(R.id.password_again_edit_text)).setText("secret1");
        ((EditText) signUp.getView().findViewById(R.id.editTextNickName)).setText("ann");
        // The activation link is read where a user of the separate server reads it: its output.
        java.io.PrintStream out = System.out;
        // System.out is swapped for an autoflushing stream into a byte buffer, so the server's
        // printed mail can be polled as it is written; the finally block restores it even if the
        // wait fails, so later output is not swallowed.
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            signUp.getView().findViewById(R.id.action_button).performClick();
            waitFor(() -> printed.toString().contains("/activate?code="));
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Mail to ann@mail.example"));
        String path = printed.toString().replaceAll("(?s).*(/activate\\?code=\\S+).*", "$1");

        // The link is opened directly, as a mail reader's browser would; 200 means the server
        // accepted the code.
        HttpURLConnection link = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + path).openConnection();
        assertEquals(200, link.getResponseCode());

        // The sign-up screen tells that the account waits for its activation, then offers the sign-in.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        // The sign-in dialog holds the address just signed up with.
        waitFor(() -> latestAlert() != null && "ann@mail.example".equals(((EditText) latestAlert().findViewById(R.id.username)).getText().toString()));
        ((EditText) latestAlert().findViewById(R.id.password)).setText("secret1");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(Application::isLogined);
        // The account id must match the first row of the server's accounts table, the only account
        // this test created.
        assertEquals(server.table("accounts").get(0).get("id").getAsString(), Application.getAccountUserID());
        assertEquals("secret1", Application.getpassword());
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof OpenFragment);
    }

    @Test
    public void refusedSignInComesBackWithTheTypedAddress() {
        // The account exists on the server but no sign-in is stored, so startApp shows the sign-in
        // dialog.
        account("bob@mail.example", "pw");
        startApp();
        ((EditText) latestAlert().findViewById(R.id.username)).setText("bob@mail.example");
        ((EditText) latestAlert().findViewById(R.id.password)).setText("wrong");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The refusal is told apart from the sign-in dialog by having a message and no username
        // field.
        waitFor(() -> latestAlert() != null && latestAlert().findViewById(R.id.username) == null && shownMessage() != null);
        // Dismissing the refusal must reopen the sign-in dialog with the rejected address still
        // typed in.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> latestAlert() != null && latestAlert().findViewById(R.id.username) != null
                && "bob@mail.example".equals(((EditText) latestAlert().findViewById(R.id.username)).getText().toString()));
        assertTrue(!Application.isLogined());
    }

    @Test
    public void storedAccountSignsInAndSyncsItsLocksAtStart() {
        // The installation ties lock K1 to the account with a name and coordinates; signedIn lets
        // the app sign in at start without any dialog.
        String id = account("bob@mail.example", "pw");
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.addInstallation(id, "K1", "Front door", 37.9, 23.7);
        signedIn(id, "bob@mail.example", "pw");

        MainSmartLockActivity activity = startApp();
        // Both parts are needed: a non-empty list alone could be read while the sync is still
        // writing it.
        waitFor(() -> !new LatchesDataSource(activity).getFromList().isEmpty() && !Application.getInstance().isSyncKlitronsing());
        List<LatchListItem> locks = new LatchesDataSource(activity).getFromList();
        assertEquals(1, locks.size());
        assertEquals("K1", locks.get(0).klitronID);
        assertEquals("Front door", locks.get(0).getName());
        // The key stored on the phone is the one given when the lock was provisioned.
        assertEquals("KEY1", locks.get(0).Key);
        assertTrue(Application.isLogined());
    }

    @Test
    public void unreachableServerGivesTheOfflinePath() {
        // Stopping the server first makes every request fail, so the sign-in takes its
        // no-connection branch.
        server.stop();
        MainSmartLockActivity activity = startApp();
        ((EditText) latestAlert().findViewById(R.id.username)).setText("ann@mail.example");
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // isShowing excludes an alert that was already dismissed but is still the latest one.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing()
                && activity.getString(R.string.internetconnectionreq).equals(shownMessage()));
        assertTrue(!Application.isLogined());
    }

    /**
     * Returns the text of the latest alert's standard message view, or null for a custom layout
     * such as the sign-in dialog; callers check latestAlert() for null first.
     */
    private static String shownMessage() {
        android.widget.TextView message = latestAlert().findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
