/*
 * Tests the lock list screen, DoorsExtFragment, fed by locks that the start-up sync copies from
 * the server. The tests check row layout, the search filter, guests' time markers, opening a
 * lock's menu and deleting a lock. Two tests hold the server object's monitor while they use the
 * UI, so the sync stays in progress (isSyncKlitronsing true) until the block ends; this lets them
 * check that the map and the list still show the lock once that sync finishes. Most tests wait
 * both for the database and for the list's adapter before acting, because these fill at different
 * times.
 */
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

/** The lock list: the locks kept on the phone, their filter, the lock menu, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class DoorsTest extends AppTestBase {

    /**
     * Installs K1 ("Front door") and K2 ("Garage") for one stored account, then waits until the
     * phone's database holds both rows, the sync has ended and the adapter lists both, so every
     * caller starts from that same state.
     */
    private DoorsExtFragment startWithTwoLocks() {
        String id = account("bob@mail.example", "pw");
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.provisionLock("K2", "TAG2", "KEY2", "KLITRON-2");
        server.addInstallation(id, "K1", "Front door", 0, 0);
        server.addInstallation(id, "K2", "Garage", 0, 0);
        signedIn(id, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> new LatchesDataSource(activity).getFromListCount() == 2 && !Application.getInstance().isSyncKlitronsing());
        DoorsExtFragment doors = lockList(activity);
        waitFor(() -> doors.dataAdapter != null && doors.dataAdapter.Latchs.size() == 2);
        return doors;
    }

    @Test
    public void listShowsTheLocksAndFiltersThem() {
        DoorsExtFragment doors = startWithTwoLocks();
        // The header and both locks' rows are laid out within the list, on the default screen.
        doors.list.expandGroup(0);
        // At least three children means the header row plus both lock rows; each must have a
        // height and end inside the list's bounds, i.e. be visible without scrolling.
        waitFor(() -> doors.list.getChildCount() >= 3);
        for (int row = 0; row < 3; row++) {
            assertTrue(doors.list.getChildAt(row).getHeight() > 0 && doors.list.getChildAt(row).getBottom() <= doors.list.getHeight());
        }
        ((EditText) doors.getView().findViewById(R.id.editTextSearch)).setText("Gar");
        // "Gar" matches only "Garage", so the adapter's Latchs shrinks from 2 to 1.
        waitFor(() -> doors.dataAdapter.Latchs.size() == 1);
        assertEquals("Garage", ((LatchListItem) doors.dataAdapter.Latchs.get(0)).getName());
        // A search that finds nothing, then cleared: every lock again.
        ((EditText) doors.getView().findViewById(R.id.editTextSearch)).setText("zzq");
        waitFor(() -> doors.dataAdapter.Latchs.isEmpty());
        ((EditText) doors.getView().findViewById(R.id.editTextSearch)).setText("");
        waitFor(() -> doors.dataAdapter.Latchs.size() == 2);
    }

    @Test
    public void mapOpenedWhileTheStartSyncRunsShowsTheLocksWhenItEnds() {
        String id = account("bob@mail.example", "pw");
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.addInstallation(id, "K1", "Front door", 37.9, 23.7);
        signedIn(id, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        // The sync must have begun before the server is held, or the map could open after it had
        // already ended.
        waitFor(() -> Application.getInstance().isSyncKlitronsing());
        // A one-element array lets the getMapAsync lambda hand the map out, since a lambda cannot
        // assign a local variable.
        com.google.android.gms.maps.GoogleMap[] shown = new com.google.android.gms.maps.GoogleMap[1];
        // A slow network: the sync waits for the server while the user opens the map from the list.
        synchronized (server) {
            lockList(activity).getView().findViewById(R.id.fabmap).performClick();
            waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof MapFragment && MainSmartLockActivity.ActiveFragment.isResumed());
            ((com.google.android.gms.maps.SupportMapFragment) MainSmartLockActivity.ActiveFragment.getChildFragmentManager()
                    .findFragmentById(R.id.mapv)).getMapAsync(map -> shown[0] = map);
            waitFor(() -> shown[0] != null);
        }
        // Leaving the synchronized block lets the sync finish; only then must the map gain K1's
        // marker at latitude 37.9, within 1e-5.
        waitFor(() -> !Application.getInstance().isSyncKlitronsing() && shown[0].getMarkers().size() == 1);
        assertEquals(37.9, shown[0].getMarkers().get(0).getPosition().latitude, 1e-5);
    }

    @Test
    public void mapLeftBeforeItsSyncEndsLetsTheListShowTheSyncedLock() {
        String id = account("bob@mail.example", "pw");
        signedIn(id, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        // The first sync runs with no locks and must end first, so that the sync started by
        // opening the map is the one that brings K1.
        waitFor(() -> !Application.getInstance().isSyncKlitronsing() && lockList(activity).isResumed());
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.addInstallation(id, "K1", "Front door", 37.9, 23.7);
        synchronized (server) {
            lockList(activity).getView().findViewById(R.id.fabmap).performClick();
            waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof MapFragment && Application.getInstance().isSyncKlitronsing());
            // Going back while the sync is still held: the list, not the map, is on screen when it
            // ends.
            activity.onBackPressed();
            waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment);
        }
        waitFor(() -> !Application.getInstance().isSyncKlitronsing() && lockList(activity).dataAdapter.Latchs.size() == 1);
    }

    /** Makes the key a guest's, allowed once, from and to the given days from now. */
    private static void guestKey(com.google.gson.JsonObject key, int fromDay, int toDay) {
        com.welbelix.klitron.classes.UserTimeLimit limit = new com.welbelix.klitron.classes.UserTimeLimit();
        limit.mainselection = 1;
        // The L suffix makes the product a long; fromDay = -1 gives now minus 86,400,000 ms, one
        // day earlier.
        limit.setSelectedDateFrom(new java.util.Date(System.currentTimeMillis() + fromDay * 86400000L));
        limit.SetSelectedDateTo(new java.util.Date(System.currentTimeMillis() + toDay * 86400000L));
        key.addProperty("role", 1);
        key.addProperty("expmetadata", limit.getasjson());
    }

    @Test
    public void guestsRowShowsTheNoAccessMarkerOnlyOutsideHisTime() {
        String id = account("dan@mail.example", "pw");
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.provisionLock("K2", "TAG2", "KEY2", "KLITRON-2");
        // K1's window runs from yesterday to tomorrow and contains now; K2's ran from three to two
        // days ago and has ended, so only the Garage row is outside its time.
        guestKey(server.addInstallation(id, "K1", "Front door", 0, 0), -1, 1);
        guestKey(server.addInstallation(id, "K2", "Garage", 0, 0), -3, -2);
        signedIn(id, "dan@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> new LatchesDataSource(activity).getFromListCount() == 2 && !Application.getInstance().isSyncKlitronsing());
        DoorsExtFragment doors = lockList(activity);
        waitFor(() -> doors.dataAdapter != null && doors.dataAdapter.Latchs.size() == 2);
        doors.list.expandGroup(0);
        waitFor(() -> doors.list.getChildCount() >= 3);
        // Row 0 is the header; rows 1 and 2 are the locks, in whichever order the adapter gives
        // them, hence the check by title.
        for (int row = 1; row < 3; row++) {
            android.view.View view = doors.list.getChildAt(row);
            android.widget.ImageView marker = view.findViewById(R.id.accessImageView);
            boolean outside = "Garage".equals(((android.widget.TextView) view.findViewById(R.id.txtViewTitle)).getText().toString());
            // The marker inside the window is INVISIBLE rather than GONE, so it keeps its place,
            // and it still has a drawable.
            assertEquals(outside ? android.view.View.VISIBLE : android.view.View.INVISIBLE, marker.getVisibility());
            assertTrue(marker.getDrawable() != null);
        }
    }

    @Test
    public void tappedLockOpensItsMenu() {
        DoorsExtFragment doors = startWithTwoLocks();
        doors.list.expandGroup(0);
        // Position 1 is the first lock row, just below the header.
        doors.list.performItemClick(null, 1, 0);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment);
    }

    @Test
    public void deleteModeRemovesTheLockAndTellsTheCloud() {
        DoorsExtFragment doors = startWithTwoLocks();
        // fabdelete switches the list into delete mode, so the following tap asks to remove the
        // lock instead of opening its menu.
        doors.getView().findViewById(R.id.fabdelete).performClick();
        waitFor(() -> true);
        doors.list.expandGroup(0);
        // Unlike a plain tap, this click passes a row view built by the adapter for group 0, child
        // 0.
        doors.list.performItemClick(doors.dataAdapter.getChildView(0, 0, false, null, doors.list), 1, 0);
        ((android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The server marks the first installation, Front door, with instcode 3, and the list drops
        // it, leaving only Garage.
        waitFor(() -> server.table("installations").get(0).get("instcode").getAsInt() == 3
                && doors.dataAdapter.Latchs.size() == 1);
        assertEquals("Garage", ((LatchListItem) doors.dataAdapter.Latchs.get(0)).getName());
    }
}
