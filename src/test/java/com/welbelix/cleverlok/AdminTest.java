/*
 * Robolectric tests drive the admin's user-management screens against a local cloud server,
 * seeding its tables and then checking them. usersOfTheLock is the shared start for every test. It
 * seeds two accounts and makes the first one admin of lock K1 with one installation. It then signs
 * that account in, starts the activity, waits for the sync and opens the users list. addByEmail
 * goes through the add dialog, and carolsKey picks out the added user's installation. Each test
 * then acts on the screens and asserts on server rows (installations, accounts, history, outbox)
 * or on the views shown.
 */
package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.welbelix.klitron.database.LatchesDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The admin's screens of a lock's users: adding one by e-mail and setting a user's rights. */
@RunWith(RobolectricTestRunner.class)
public class AdminTest extends AppTestBase {

    /**
     * Set by usersOfTheLock, so middleColour and every test that reads it must run that helper
     * first.
     */
    private MainSmartLockActivity activity;

    /**
     * Returns the users fragment only once its list holds exactly one row, the admin's own key,
     * because the second account has no installation yet. Needs the server that AppTestBase starts
     * before each test.
     */
    private AdminCloudFragment usersOfTheLock() {
        String bob = account("bob@mail.example", "pw");
        account("carol@mail.example", "pw");
        // The lock row's adminid is set to the first account's id, so the signed-in account is
        // this lock's admin.
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1").addProperty("adminid", bob);
        // Latitude comes first, then longitude; addsAUsersRights later expects a new user's key to
        // carry these same two values.
        server.addInstallation(bob, "K1", "Front door", 38.2466, 21.7346);
        signedIn(bob, "bob@mail.example", "pw");
        activity = startApp();
        // Waits both for exactly one locally stored lock and for the sync flag to clear, so the
        // users screen is not opened while a sync is still running.
        waitFor(() -> new LatchesDataSource(activity).getFromListCount() == 1 && !Application.getInstance().isSyncKlitronsing());
        // Passes the lock's local database ID, not the cloud id K1.
        activity.showUsersFragment(new LatchesDataSource(activity).getFromList().get(0).ID);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof AdminCloudFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        AdminCloudFragment users = (AdminCloudFragment) MainSmartLockActivity.ActiveFragment;
        ListView list = users.getView().findViewById(R.id.UserslistView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        return users;
    }

    /**
     * Taps the add button, types the address into the newest dialog and confirms. It returns
     * without waiting, so each caller waits for the outcome it expects.
     */
    private void addByEmail(AdminCloudFragment users, String email) {
        users.getView().findViewById(R.id.fabadd).performClick();
        // This is the platform AlertDialog, which latestAlert does not return because it only
        // matches the androidx type.
        android.app.AlertDialog add = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextUEmail)).setText(email);
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Rescans the installations table on each call, so waitFor lambdas see rows the app adds
     * later. Returns null until a row with another user's id exists; with one admin key plus one
     * added key, that row is the added user's.
     */
    private JsonObject carolsKey() {
        for (JsonObject key : server.table("installations")) {
            // Row 0 of accounts is the admin, because usersOfTheLock creates that account first.
            if (!key.get("userid").getAsString().equals(server.table("accounts").get(0).get("id").getAsString())) {
                return key;
            }
        }
        return null;
    }

    /**
     * Checks that a user's history shows only that user's events, and that the by-date export
     * writes exactly one event row.
     */
    @Test
    public void longPressedUserShowsTheirHistoryOnlyAndExportsIt() throws Exception {
        // The admin row is the only row in the list, so the long-press below targets the admin.
        AdminCloudFragment users = usersOfTheLock();
        // Bob's phone opened the lock and uploads the event; Carol's phone uploaded one too.
        long now = System.currentTimeMillis();
        // A local history row is written for lock K1 and then uploaded by syncHistorynew; the wait
        // for one server row proves the upload ran.
        com.welbelix.klitron.database.HistroryDataSource phone = new com.welbelix.klitron.database.HistroryDataSource(activity);
        phone.open();
        phone.add_("K1", 2, "", "", 5.6, new java.sql.Timestamp(now), "", "");
        phone.close();
        com.welbelix.Azure.AzureLib.getInstance().syncHistorynew(activity);
        waitFor(() -> server.table("history").size() == 1);
        // The second account's event is written straight into the server table 1 ms later, so the
        // server holds two events for the lock but only one belongs to the admin.
        JsonObject event = new JsonObject();
        event.addProperty("klitronid", "K1");
        event.addProperty("userid", server.table("accounts").get(1).get("id").getAsString());
        event.addProperty("code", 2);
        event.addProperty("time", now + 1);
        server.table("history").add(event);

        ListView list = users.getView().findViewById(R.id.UserslistView);
        // Calls the long-click listener directly with a row view built for position 0, the admin's
        // row.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        java.util.ArrayList<android.view.View> history = new java.util.ArrayList<android.view.View>();
        // Finds the menu entry by its shown label and clicks the first match.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(history, activity.getString(R.string.history), android.view.View.FIND_VIEWS_WITH_TEXT);
        history.get(0).performClick();
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof HistroryFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        android.view.View screen = MainSmartLockActivity.ActiveFragment.getView();
        ListView events = screen.findViewById(R.id.HistorylistView);
        // A count of one, out of two events on the server, shows the history is filtered to the
        // long-pressed user.
        waitFor(() -> events.getAdapter() != null && events.getAdapter().getCount() == 1);

        // Excel by date, over today: only Bob's event.
        screen.findViewById(R.id.fabexcel).performClick();
        java.util.ArrayList<android.view.View> byDate = new java.util.ArrayList<android.view.View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(byDate, activity.getString(R.string.byDate), android.view.View.FIND_VIEWS_WITH_TEXT);
        byDate.get(0).performClick();
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Two pickers open one after the other, for the start date and then the end date, and both
        // are set to today. The waitFor(() -> true) runs the looper once so the picker the click
        // opens is the latest dialog on the next round.
        for (int picked = 0; picked < 2; picked++) {
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(today.get(java.util.Calendar.YEAR), today.get(java.util.Calendar.MONTH), today.get(java.util.Calendar.DAY_OF_MONTH));
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
        }
        // Waits for exactly one file in the export folder and a shown alert before reading the
        // workbook.
        java.io.File folder = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Klitron");
        waitFor(() -> folder.listFiles() != null && folder.listFiles().length == 1 && latestAlert() != null && latestAlert().isShowing());
        jxl.Sheet sheet = jxl.Workbook.getWorkbook(folder.listFiles()[0]).getSheet(0);
        assertEquals(2, sheet.getRows());
        assertEquals("bob", sheet.getCell(2, 1).getContents());
    }

    /** The colour at the middle of the image that the view shows. */
    private int middleColour(android.widget.ImageView view) throws Exception {
        // Looks up the resource id the drawable was built from, decodes that raw image with
        // ImageIO and reads the pixel at (24, 24). The drawable must come from a resource for this
        // to work.
        int image = org.robolectric.Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
        return javax.imageio.ImageIO.read(activity.getResources().openRawResource(image)).getRGB(24, 24);
    }

    /**
     * Checks that a guest's row shows its time-limit and remote icons and that the guest's role
     * icon differs in colour from the admin's.
     */
    @Test
    public void usersListShowsAGuestsTimeLimitAndRemoteRightAndTellsTheAdminFromAGuest() throws Exception {
        usersOfTheLock();
        // The guest key is added on the server after the list first loaded, so the users screen is
        // reopened below to fetch two rows.
        JsonObject carol = server.addInstallation(server.table("accounts").get(1).get("id").getAsString(), "K1", "Front door", 0, 0);
        carol.addProperty("role", 1);
        carol.addProperty("remoteauthor", true);
        com.welbelix.klitron.classes.UserTimeLimit limit = new com.welbelix.klitron.classes.UserTimeLimit();
        limit.mainselection = 1;
        // A UserTimeLimit with mainselection 1, stored as its JSON string, gives the row a time
        // limit to show.
        carol.addProperty("expmetadata", limit.getasjson());
        activity.showUsersFragment(new LatchesDataSource(activity).getFromList().get(0).ID);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof AdminCloudFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        ListView list = MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.UserslistView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Row 0 is taken as the admin and row 1 as the guest.
        android.view.View admin = list.getAdapter().getView(0, null, list), guest = list.getAdapter().getView(1, null, list);
        for (int icon : new int[]{R.id.timelimitimageView, R.id.remoteimageView}) {
            android.widget.ImageView shown = guest.findViewById(icon);
            assertTrue(shown.getVisibility() == android.view.View.VISIBLE && shown.getDrawable() != null);
        }
        java.awt.Color a = new java.awt.Color(middleColour(admin.findViewById(R.id.imageViewEvent)));
        java.awt.Color g = new java.awt.Color(middleColour(guest.findViewById(R.id.imageViewEvent)));
        // Adds up the absolute red, green and blue differences; for example, pure red against pure
        // green gives 255 + 255 + 0 = 510, far above the threshold of 100.
        assertTrue(Math.abs(a.getRed() - g.getRed()) + Math.abs(a.getGreen() - g.getGreen()) + Math.abs(a.getBlue() - g.getBlue()) > 100);
    }

    @Test
    public void malformedEmailIsRefusedBeforeAnythingIsSent() {
        AdminCloudFragment users = usersOfTheLock();
        // Counts installations before the add; with the admin's key alone this is 1.
        int calls = server.table("installations").size();
        addByEmail(users, "carol at mail");
        // One looper pass lets any work the confirm posted run before the checks.
        waitFor(() -> true);
        assertEquals(calls, server.table("installations").size());
        // Passes when the newest dialog is not a ProgressDialog or is no longer showing, so
        // nothing started a cloud call.
        assertTrue(!(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Opens the limit screen for a fresh server key, picks a past range in one-time mode and
     * expects Back to save it to expmetadata.
     */
    @Test
    public void setsAUsersTimeLimit() {
        usersOfTheLock();
        JsonObject carol = server.addInstallation(server.table("accounts").get(1).get("id").getAsString(), "K1", "Front door", 0, 0);
        activity.showUserLimitedItem(carol.get("instid").getAsString(), false, "", "K1", -1, "Front door", "");
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof UserLimitFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        UserLimitFragment limit = (UserLimitFragment) MainSmartLockActivity.ActiveFragment;
        // The three modes stand as toggles, each with its word; "One time" shows the calendar.
        android.widget.ToggleButton oneTime = limit.getView().findViewById(R.id.menuonetime);
        assertEquals(activity.getString(R.string.onetime), oneTime.getText().toString());
        android.widget.ToggleButton withoutLimits = limit.getView().findViewById(R.id.menuwithoutlimits);
        assertTrue(withoutLimits.isChecked());
        oneTime.performClick();
        assertTrue(!withoutLimits.isChecked());
        com.savvi.rangedatepicker.CalendarPickerView days = limit.getView().findViewById(R.id.calendar_view);
        assertEquals(android.view.View.VISIBLE, days.getVisibility());
        // One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000. The two clicks below pick a
        // range from three days ago to two days ago.
        long day = 86400000L;
        days.performDateClick(new java.util.Date(System.currentTimeMillis() - 3 * day));
        days.performDateClick(new java.util.Date(System.currentTimeMillis() - 2 * day));
        // Back is what triggers the save, so the test then waits for expmetadata to become
        // non-empty.
        activity.onBackPressed();
        waitFor(() -> !carol.get("expmetadata").getAsString().isEmpty());
        com.welbelix.klitron.classes.UserTimeLimit saved = new com.welbelix.klitron.classes.UserTimeLimit(carol.get("expmetadata").getAsString());
        assertEquals(1, saved.mainselection);
        // The end date must lie in the past; with the clicks above it is about two days before
        // now.
        assertTrue(saved.selectedDateTo > 0 && saved.selectedDateTo < System.currentTimeMillis());
        // After the save, the app is expected to land on the user's edit screen.
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof AdminUserEditFragment);
    }

    /**
     * An address with no account leads to a confirm alert, then a popup form for the name, then a
     * second alert. After that the server should hold a new account, a key for it and a mail to
     * that address.
     */
    @Test
    public void anAddressWithNoAccountGetsOneAndAKey() {
        AdminCloudFragment users = usersOfTheLock();
        addByEmail(users, "dave@mail.example");
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        android.view.View form = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((EditText) form.findViewById(R.id.editTextfullname)).setText("Dave");
        ((EditText) form.findViewById(R.id.editTextlname)).setText("Doe");
        // Keeps the alert shown before the form so the wait below can tell the next alert apart
        // from it.
        AlertDialog first = latestAlert();
        form.findViewById(R.id.imageButtonYes).performClick();
        waitFor(() -> latestAlert() != first && latestAlert().isShowing());
        latestAlert().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Three accounts are the two seeded ones plus the new one; two installations are the
        // admin's key plus the new user's.
        waitFor(() -> server.table("accounts").size() == 3 && server.table("installations").size() == 2);
        JsonObject dave = server.table("accounts").get(2);
        assertEquals("dave@mail.example", dave.get("email").getAsString());
        assertEquals("Dave", dave.get("firstname").getAsString());
        assertTrue(server.table("outbox").stream().anyMatch(mail -> mail.get("to").getAsString().equals("dave@mail.example")));
    }

    /**
     * Adds an existing account, then toggles each right and waits for the matching field on that
     * user's server key.
     */
    @Test
    public void addsAUserAndSetsTheUsersRights() {
        AdminCloudFragment users = usersOfTheLock();
        addByEmail(users, "carol@mail.example");
        waitFor(() -> carolsKey() != null);
        // Her key holds the lock's place as the admin's does, latitude first.
        assertEquals(38.2466, carolsKey().get("locationlatitude").getAsDouble(), 1e-4);
        assertEquals(21.7346, carolsKey().get("locationlongitude").getAsDouble(), 1e-4);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof AdminUserEditFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        AdminUserEditFragment edit = (AdminUserEditFragment) MainSmartLockActivity.ActiveFragment;
        waitFor(() -> "carol@mail.example".equals(((android.widget.TextView) edit.getView().findViewById(R.id.textView1)).getText().toString()));

        ((CompoundButton) edit.getView().findViewById(R.id.switchRemote)).toggle();
        waitFor(() -> carolsKey().get("remoteauthor").getAsBoolean());
        // Shown checked ("History report: public") for a key that is not public; off makes it public.
        CompoundButton historyPublic = edit.getView().findViewById(R.id.switchhistorypublic);
        historyPublic.toggle();
        waitFor(() -> carolsKey().get("upublic").getAsBoolean());
        // The role is read before the toggle; the test only checks that it changes, not the value
        // it changes to.
        int role = carolsKey().get("role").getAsInt();
        ((CompoundButton) edit.getView().findViewById(R.id.switchekeystatus)).toggle();
        waitFor(() -> carolsKey().get("role").getAsInt() != role);

        ((CompoundButton) edit.getView().findViewById(R.id.switchActive)).toggle();
        // Deactivating sets instcode to 2; reactivating, at the end of the test, must set it back
        // to 1.
        waitFor(() -> carolsKey().get("instcode").getAsInt() == 2);
        // The user's screen goes back to the lock's users once the cloud answered.
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof AdminCloudFragment);

        // Reactivated from the user's screen again.
        activity.showAdminUserEditFragment(carolsKey().get("instid").getAsString(), false, "", "K1", -1, "Front door");
        waitFor(() -> MainSmartLockActivity.ActiveFragment != edit && MainSmartLockActivity.ActiveFragment instanceof AdminUserEditFragment
                && "carol@mail.example".equals(((android.widget.TextView) MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.textView1)).getText().toString()));
        ((CompoundButton) MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.switchActive)).toggle();
        waitFor(() -> carolsKey().get("instcode").getAsInt() == 1);
    }
}
