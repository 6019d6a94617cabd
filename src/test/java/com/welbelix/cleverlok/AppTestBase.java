package com.welbelix.cleverlok;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.welbelix.Azure.AzureLib;
import com.welbelix.cloudstub.CloudServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Starts the cloud stand-in for each test and points the app at it. */
public abstract class AppTestBase {

    protected CloudServer server;
    protected SharedPreferences preferences;
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();

    @Before
    public void startServer() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(null);
        server = new CloudServer();
        server.start(0);
        preferences = RuntimeEnvironment.getApplication().getSharedPreferences("com.welbelix.klintron", Context.MODE_PRIVATE);
        preferences.edit().putString(AzureLib.KEY_SERVER_URL, "http://127.0.0.1:" + server.port() + "/").commit();
    }

    @After
    public void stopServer() {
        server.stop();
        java.util.TimeZone.setDefault(zone);
    }

    /** Runs the main looper until the condition holds, for at most thirty seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The app as a finger uses it: in touch mode, where lists select nothing by themselves. */
    protected static MainSmartLockActivity startApp() {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        MainSmartLockActivity activity = Robolectric.buildActivity(MainSmartLockActivity.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Syncs the account's locks and groups, as the refresh buttons do. */
    protected static void sync() {
        Application.getInstance().syncKlitrons(new Application.CallBackSyncKlitrons() {
            public void OnNotActivate() {
            }

            public void OnNotUserID() {
            }

            public void OnProgress() {
            }

            public void OnStart() {
            }

            public void OnEnd() {
            }

            public void onNotnetwork() {
            }
        });
        waitFor(() -> !Application.getInstance().isSyncKlitronsing());
    }

    /** Taps the drawer item that stands at this index of the drawer's array. */
    protected static void openDrawerItem(MainSmartLockActivity activity, int item) {
        android.widget.ListView drawer = activity.findViewById(R.id.left_drawer);
        for (int position = 0; position < drawer.getAdapter().getCount(); position++) {
            if (Application.getRealMenuPosition(position) == item) {
                drawer.performItemClick(null, position, 0);
                return;
            }
        }
        throw new AssertionError("drawer item " + item + " is hidden");
    }

    /** The lock list, as the drawer's Doors item shows it. */
    protected static DoorsExtFragment lockList(MainSmartLockActivity activity) {
        openDrawerItem(activity, 1);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        return (DoorsExtFragment) MainSmartLockActivity.ActiveFragment;
    }

    /** The views on the activity's screen that show the string. */
    protected static java.util.ArrayList<android.view.View> shownOnScreen(android.app.Activity activity, int text) {
        java.util.ArrayList<android.view.View> shown = new java.util.ArrayList<android.view.View>();
        activity.getWindow().getDecorView().findViewsWithText(shown, activity.getString(text), android.view.View.FIND_VIEWS_WITH_TEXT);
        return shown;
    }

    /** Whether the view stands inside the root. */
    protected static boolean standsOn(android.view.View view, android.view.View root) {
        while (view != null && view != root) {
            view = view.getParent() instanceof android.view.View ? (android.view.View) view.getParent() : null;
        }
        return view == root;
    }

    protected static AlertDialog latestAlert() {
        return ShadowDialog.getLatestDialog() instanceof AlertDialog ? (AlertDialog) ShadowDialog.getLatestDialog() : null;
    }

    /** An activated account on the server, as its sign-up and activation link would make it. */
    protected String account(String email, String password) {
        String id = server.table("accounts").size() + "-id";
        com.google.gson.JsonObject account = new com.google.gson.JsonObject();
        account.addProperty("id", id);
        account.addProperty("email", email);
        account.addProperty("password", password);
        account.addProperty("nickname", email.substring(0, email.indexOf('@')));
        account.addProperty("firstname", "First");
        account.addProperty("lastname", "Last");
        account.addProperty("activated", true);
        server.table("accounts").add(account);
        return id;
    }

    /** The app as it is after a sign-in with this account. */
    protected void signedIn(String id, String email, String password) {
        Application.setUserID("Custom:" + id);
        Application.setUsername(email);
        Application.setpassword(password);
    }
}
