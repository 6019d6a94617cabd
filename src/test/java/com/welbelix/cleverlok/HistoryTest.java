/*
 * Runs the app under Robolectric against the in-test cloud held in server and checks a lock's
 * history, its Excel export and its e-mail receivers. Each test first calls adminWithHistory,
 * which seeds an admin, lock K1 and two history events, starts the app and waits for the lock to
 * sync into the phone's database. The local row id it reads is kept in a field and passed to the
 * screen-opening calls. Blocks synchronized on server mark moments when a cloud reply is still
 * pending, as the tests' own comments describe.
 */
package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.welbelix.klitron.classes.HistoryFilter;
import com.welbelix.klitron.database.LatchesDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import jxl.Sheet;
import jxl.Workbook;

/** The history of a lock, its export to Excel, and the lock's e-mail receivers. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest extends AppTestBase {

    /**
     * Epoch-millisecond event times. JUNE lies far beyond MAY + 1000, so the 1000 ms margins the
     * date-range test puts around MAY never reach it.
     */
    private static final long MAY = 1715342400000L, JUNE = 1718020800000L;

    /**
     * Set by adminWithHistory, which every test calls first; the helpers below read it.
     */
    private MainSmartLockActivity activity;
    /**
     * Local database id of K1's row, not the cloud id. The history, edit and receiver screens are
     * opened with it.
     */
    private long rowId;

    /**
     * Adds one event for lock K1 to the cloud's history table. The time doubles as the event's id,
     * so two events with the same time would share an id.
     */
    private void event(long time, int code, String discr) {
        JsonObject event = new JsonObject();
        event.addProperty("id", time + "");
        event.addProperty("klitronid", "K1");
        event.addProperty("userid", "0-id");
        event.addProperty("code", code);
        event.addProperty("discr", discr);
        event.addProperty("battery", 5.6);
        event.addProperty("temp", 21.5);
        event.addProperty("time", time);
        server.table("history").add(event);
    }

    /**
     * Seeds bob as K1's admin with one installation and the two events, signs him in and starts
     * the app.
     */
    private void adminWithHistory() {
        String id = account("bob@mail.example", "pw");
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1").addProperty("adminid", id);
        server.addInstallation(id, "K1", "Front door", 0, 0);
        event(MAY, 1, "opened in May");
        event(JUNE, 2, "closed in June");
        signedIn(id, "bob@mail.example", "pw");
        activity = startApp();
        // Waits for exactly one local lock row and for the lock sync to end, so reading row 0 next
        // sees the settled list.
        waitFor(() -> new LatchesDataSource(activity).getFromListCount() == 1 && !Application.getInstance().isSyncKlitronsing());
        rowId = new LatchesDataSource(activity).getFromList().get(0).ID;
    }

    private HistroryFragment historyScreen() {
        activity.showHistroryFragment(rowId);
        // Waiting for isResumed, not only the type, makes sure getView is ready for the caller.
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof HistroryFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        return (HistroryFragment) MainSmartLockActivity.ActiveFragment;
    }

    @Test
    public void listsTheHistoryOfADateRange() {
        adminWithHistory();
        HistroryFragment screen = historyScreen();
        ListView list = screen.getView().findViewById(R.id.HistorylistView);
        // With no filter set yet, both seeded events are listed.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);

        HistoryFilter may = new HistoryFilter();
        // The window MAY - 1000 to MAY + 1000 holds the MAY event and not JUNE, so one row is
        // left.
        may.fromdate = MAY - 1000;
        may.todate = MAY + 1000;
        screen.refreshAll(may);
        waitFor(() -> list.getAdapter().getCount() == 1);

        HistoryFilter empty = new HistoryFilter();
        // The range 1000 to 2000 ms after the epoch holds neither event, so the list is hidden
        // rather than shown empty.
        empty.fromdate = 1000;
        empty.todate = 2000;
        screen.refreshAll(empty);
        waitFor(() -> list.getVisibility() == View.INVISIBLE);
        // Its message stands on the history's own layout, which moves the buttons above it.
        waitFor(() -> !shownOnScreen(activity, R.string.nodatainselectedperiod).isEmpty());
        assertTrue(standsOn(shownOnScreen(activity, R.string.nodatainselectedperiod).get(0), screen.getView()));
    }

    @Test
    public void anEventTheLockGivesWhileTheHistoryUploadsWaitsForTheNextUpload() {
        adminWithHistory();
        // Events written to the phone's own history table, as if the lock gave them, wait there
        // until syncHistorynew uploads them.
        com.welbelix.klitron.database.HistroryDataSource phone = new com.welbelix.klitron.database.HistroryDataSource(activity);
        phone.open();
        phone.add_("K1", 2, "", "", 5.6, new java.sql.Timestamp(MAY), "", "");
        phone.close();
        // The upload starts, and the cloud answers only after the lock gave one more event.
        synchronized (server) {
            com.welbelix.Azure.AzureLib.getInstance().syncHistorynew(activity);
            phone.open();
            phone.add_("K1", 1, "", "", 5.6, new java.sql.Timestamp(JUNE), "", "");
            phone.close();
        }
        // Sync is retried on every poll. The table reaches 4 rows (2 seeded in the cloud plus 2
        // from the phone) only if the JUNE event, added during the first upload, goes up in a
        // later one.
        waitFor(() -> {
            com.welbelix.Azure.AzureLib.getInstance().syncHistorynew(activity);
            return server.table("history").size() == 4;
        });
    }

    @Test
    public void exportsTheHistoryToAnXlsWhoseRowsAreTheEvents() throws Exception {
        adminWithHistory();
        HistroryFragment screen = historyScreen();
        // The excel button opens a menu dialog; its All entry exports every event.
        screen.getView().findViewById(R.id.fabexcel).performClick();
        View menu = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        java.util.ArrayList<View> all = new java.util.ArrayList<View>();
        menu.findViewsWithText(all, activity.getString(R.string.all), View.FIND_VIEWS_WITH_TEXT);
        all.get(0).performClick();
        // The xls is read from the Klitron folder on external storage, and the first file listed
        // is taken.
        File folder = new File(Environment.getExternalStorageDirectory(), "Klitron");
        // An alert showing marks the end of the export.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        Sheet sheet = Workbook.getWorkbook(folder.listFiles()[0]).getSheet(0);
        // Three rows in all: rows 1 and 2 each name bob in column 2, and row 0 is not checked.
        assertEquals(3, sheet.getRows());
        assertEquals("bob", sheet.getCell(2, 1).getContents());
        assertEquals("bob", sheet.getCell(2, 2).getContents());

        // By date, over days with no events: the export ends with its message.
        latestAlert().dismiss();
        screen.getView().findViewById(R.id.fabexcel).performClick();
        java.util.ArrayList<View> byDate = new java.util.ArrayList<View>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(byDate, activity.getString(R.string.byDate), View.FIND_VIEWS_WITH_TEXT);
        byDate.get(0).performClick();
        // Two date pickers follow one another, and each pass answers the latest one. DatePicker
        // months count from zero.
        for (int day = 1; day <= 2; day++) {
            android.app.DatePickerDialog picker = (android.app.DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2001, 0, day);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
        }
        // The alert's message is compared with the no-data string, so any alert with a different
        // message does not end the wait.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing()
                && activity.getString(R.string.nodatainselectedperiod).equals(((android.widget.TextView) latestAlert().findViewById(android.R.id.message)).getText().toString()));
    }

    @Test
    public void adminAddsAndRemovesAnEmailReceiverButNotAnInvalidAddress() {
        adminWithHistory();
        Application.bufferAdd("adminklitronid", "K1");
        activity.showEmailReceiversFragment(rowId);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof fragmentemailreceivers && MainSmartLockActivity.ActiveFragment.isResumed());
        fragmentemailreceivers screen = (fragmentemailreceivers) MainSmartLockActivity.ActiveFragment;

        // The invalid address goes first. Afterwards exactly one cloud row must exist, which shows
        // the invalid address was refused and the valid one kept.
        for (String address : new String[]{"not an address", "carol@mail.example"}) {
            screen.getView().findViewById(R.id.imageButtonAddFob).performClick();
            AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) add.findViewById(R.id.editTextUEmail)).setText(address);
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor(() -> true);
        }
        waitFor(() -> server.table("emailreceivers").size() == 1);
        // The address is stored under the newemail property.
        assertEquals("carol@mail.example", server.table("emailreceivers").get(0).get("newemail").getAsString());

        // The new receiver is listed at once.
        ListView list = screen.getView().findViewById(R.id.UsersEmaillistView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Button delete = screen.getView().findViewById(R.id.imageButtonAddUserRemoveEmail);
        // The admin leaves the screen before the cloud answers the delete.
        synchronized (server) {
            delete.performClick();
            // lockList leaves for the lock list while the delete request is still pending.
            lockList(activity);
        }
        waitFor(() -> server.table("emailreceivers").isEmpty());
        sync();
        // After the delete lands and a sync runs, the lock list must still be the active screen,
        // so the late answer must not switch screens.
        assertTrue(MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment);
    }
}
