/*
 * Tests the super-user screens: binding a super user by scanning its tag, its groups list, a
 * group's locks, each lock's menu and info, the action-bar titles, both maps, adding a lock to a
 * group by its barcode and adding a user who has no account. Each test calls superUserWithAGroup
 * first. It fills the activity and bob fields and server tables in which the super user and group
 * G1 belong to "someone", K1 is G1's only lock and K2 is provisioned but in no group. Scans skip
 * the camera: the decoded text goes straight to ScannerActivity.handleResult. sync() is called
 * where the account's rights or a group's data changed on the server, so the app reads them again.
 */
package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Super-user groups, their locks, the map, and adding a lock to a group by its barcode. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTestBase {

    private MainSmartLockActivity activity;
    private String bob;

    /**
     * The super user's UserID is "someone", not bob, so the super user stays unbound until its tag
     * is scanned.
     */
    private void superUserWithAGroup() {
        bob = account("bob@mail.example", "pw");
        JsonObject superUser = new JsonObject();
        superUser.addProperty("superuserid", "SU1");
        superUser.addProperty("Tag", "SUPERTAG");
        superUser.addProperty("UserID", "someone");
        server.table("superusers").add(superUser);
        JsonObject group = new JsonObject();
        group.addProperty("id", "G1");
        group.addProperty("SuperUserID", "SU1");
        group.addProperty("GroupName", "Building A");
        group.addProperty("UserID", "someone");
        group.addProperty("ismain", false);
        server.table("groups").add(group);
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.provisionLock("K2", "TAG2", "KEY2", "KLITRON-2");
        JsonObject member = new JsonObject();
        member.addProperty("id", "D1");
        member.addProperty("GroupID", "G1");
        member.addProperty("KlitronID", "K1");
        member.addProperty("name", "Room 1");
        member.addProperty("locationlatitude", 37.9);
        member.addProperty("locationlongitude", 23.7);
        server.table("groupklitrons").add(member);
        signedIn(bob, "bob@mail.example", "pw");
        // Gives every data source media info (a 10 ms duration, no preparation delay), which
        // Robolectric's MediaPlayer shadow needs before it plays a source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        activity = startApp();
        // Tests start only after the sign-in and the first sync have both finished.
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
    }

    /** The scanner hands a decoded barcode to its result handler, as the camera library does. */
    private void scan(String text) {
        // The Result carries the text with no raw bytes or result points; the looper is then idled
        // for a second so work the handler posts with a delay runs too.
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof ScannerActivity && MainSmartLockActivity.ActiveFragment.isResumed());
        ((ScannerActivity) MainSmartLockActivity.ActiveFragment).handleResult(new Result(text, null, null, BarcodeFormat.QR_CODE));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Waits until the active fragment is of the given type and resumed, then returns it cast to
     * that type.
     */
    private static <T> T shown(Class<T> type) {
        waitFor(() -> type.isInstance(MainSmartLockActivity.ActiveFragment) && MainSmartLockActivity.ActiveFragment.isResumed());
        return type.cast(MainSmartLockActivity.ActiveFragment);
    }

    @Test
    public void superUserTagBindsTheSuperUserAndListsItsGroupsAndLocks() {
        superUserWithAGroup();
        // Drawer item 4 leads to the scanner, which scan waits for.
        openDrawerItem(activity, 4);
        scan("SUPERTAG");
        // Binding shows on the server: the super user's UserID becomes the signed-in account's id.
        waitFor(() -> server.table("superusers").get(0).get("UserID").getAsString().equals(Application.getAccountUserID()));
        GroupSUFragment groups = shown(GroupSUFragment.class);
        ListView groupList = groups.getView().findViewById(R.id.groupsList);
        waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 1);

        groupList.performItemClick(null, 0, 0);
        GroupsKlitronSUFragment locks = shown(GroupsKlitronSUFragment.class);
        assertEquals("Building A", activity.getSupportActionBar().getTitle().toString());
        ListView lockList = locks.getView().findViewById(R.id.klitronsInGroupListView);
        waitFor(() -> lockList.getAdapter() != null && lockList.getAdapter().getCount() == 1);
        // The account administers the group now that it is bound: a sync brings it in.
        sync();
        // Passes a row view built by the adapter rather than null, for the lock at position 0.
        lockList.performItemClick(lockList.getAdapter().getView(0, null, lockList), 0, 0);
        // Back from the lock's menu: the group's screen, under the group's name.
        shown(InfoMenuFragment.class);
        // Going back from the lock's menu must restore both the group's screen and its title.
        activity.onBackPressed();
        ListView again = shown(GroupsKlitronSUFragment.class).getView().findViewById(R.id.klitronsInGroupListView);
        assertEquals("Building A", activity.getSupportActionBar().getTitle().toString());
        waitFor(() -> again.getAdapter() != null && again.getAdapter().getCount() == 1);
        again.performItemClick(again.getAdapter().getView(0, null, again), 0, 0);
        // The lock's info names its group.
        shown(InfoMenuFragment.class).getView().findViewById(R.id.buttoninfo).performClick();
        android.widget.TextView groupName = shown(adminGroupKlitronInfoFragment.class).getView().findViewById(R.id.textViewInfoGroupName);
        waitFor(() -> "Building A".equals(groupName.getText().toString()));

        // The lock list reads its own title, and its refresh message goes with it; Settings has none: the app's name.
        DoorsExtFragment doors = lockList(activity);
        assertEquals(activity.getString(R.string.doors), activity.getSupportActionBar().getTitle().toString());
        waitFor(() -> !shownOnScreen(activity, R.string.Pressrefreshtogetchanges).isEmpty());
        // The message stands on the list's own layout, which moves the list's buttons above it.
        assertTrue(standsOn(shownOnScreen(activity, R.string.Pressrefreshtogetchanges).get(0), doors.getView()));
        // Drawer item 8 opens Settings, where the refresh message must be gone and the title falls
        // back to the app's name.
        openDrawerItem(activity, 8);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof SettingFragment && shownOnScreen(activity, R.string.Pressrefreshtogetchanges).isEmpty());
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void groupsListsMapLeadsBackToTheListAndAGroupsMapShowsItsLocksAsMarkers() {
        superUserWithAGroup();
        openDrawerItem(activity, 4);
        scan("SUPERTAG");
        android.view.View mapButton = shown(GroupSUFragment.class).getView().findViewById(R.id.mapButton);
        // The map button is only clicked once it has become visible.
        waitFor(() -> mapButton.getVisibility() == android.view.View.VISIBLE);
        mapButton.performClick();
        // The groups list's map shows the locks of all its groups.
        GoogleMap allGroups = mapOf(shown(MapFragment.class));
        // One marker, for K1, the only lock in the only group.
        waitFor(() -> allGroups.getMarkers().size() == 1);
        activity.onBackPressed();
        ListView groupList = shown(GroupSUFragment.class).getView().findViewById(R.id.groupsList);
        waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 1);

        groupList.performItemClick(null, 0, 0);
        android.view.View groupMap = shown(GroupsKlitronSUFragment.class).getView().findViewById(R.id.buttonmap);
        waitFor(() -> groupMap.getVisibility() == android.view.View.VISIBLE);
        groupMap.performClick();
        GoogleMap groupsOwn = mapOf(shown(MapFragment.class));
        waitFor(() -> groupsOwn.getMarkers().size() == 1);
        // A tolerance of 1e-9 checks that the stored 37.9 reaches the marker unchanged.
        assertEquals(37.9, groupsOwn.getMarkers().get(0).getPosition().latitude, 1e-9);
    }

    /**
     * Gets the SupportMapFragment nested under R.id.mapv and waits for its asynchronous map
     * callback, using the same one-element array as the lock-list map test.
     */
    private GoogleMap mapOf(MapFragment map) {
        SupportMapFragment view = (SupportMapFragment) map.getChildFragmentManager().findFragmentById(R.id.mapv);
        GoogleMap[] shownMap = new GoogleMap[1];
        view.getMapAsync(googleMap -> shownMap[0] = googleMap);
        waitFor(() -> shownMap[0] != null);
        return shownMap[0];
    }

    @Test
    public void lockBarcodeScannedAddsItToTheGroupWithNameAndPlace() {
        superUserWithAGroup();
        // Making bob the group's owner, then syncing, is what lets showScanBarcodeforAdminSU add a
        // lock to G1.
        server.table("groups").get(0).addProperty("UserID", bob);
        sync();
        activity.showScanBarcodeforAdminSU("G1");
        // TAG2 is K2's tag; K2 is in no group yet.
        scan("TAG2");
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("klitron") != null);
        klitronBaseProperiesDialog properties = (klitronBaseProperiesDialog) activity.getSupportFragmentManager().findFragmentByTag("klitron");
        // The properties fragment can exist before its view or dialog does, so both are polled.
        waitFor(() -> properties.getView() != null || properties.getDialog() != null);
        android.view.View form = properties.getDialog().getWindow().getDecorView();
        ((EditText) form.findViewById(R.id.editText2)).setText("Lobby");
        ((EditText) form.findViewById(R.id.editTextLatitude)).setText("38.25");
        form.findViewById(R.id.buttonOK).performClick();
        // The new lock is the second groupklitrons row, after K1's; it keeps the typed name and
        // latitude 38.25.
        waitFor(() -> server.table("groupklitrons").size() == 2);
        JsonObject added = server.table("groupklitrons").get(1);
        assertEquals("K2", added.get("KlitronID").getAsString());
        assertEquals("Lobby", added.get("name").getAsString());
        assertEquals(38.25, added.get("locationlatitude").getAsDouble(), 1e-9);
        // The group's screen comes back under the group's name, which a sync leaves.
        shown(GroupsKlitronSUFragment.class);
        // The title is checked after the sync, which must not replace the group's name.
        sync();
        assertEquals("Building A", activity.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void aGroupLocksUsersTellAnAddressWithNoAccountToRetry() {
        superUserWithAGroup();
        // Carol gets an installation of K1, so the lock has a user with an account before dave is
        // added.
        server.addInstallation(account("carol@mail.example", "pw"), "K1", "Room 1", 0, 0);
        openDrawerItem(activity, 4);
        scan("SUPERTAG");
        ListView groupList = shown(GroupSUFragment.class).getView().findViewById(R.id.groupsList);
        waitFor(() -> groupList.getAdapter() != null && groupList.getAdapter().getCount() == 1);
        groupList.performItemClick(null, 0, 0);
        ListView lockList = shown(GroupsKlitronSUFragment.class).getView().findViewById(R.id.klitronsInGroupListView);
        waitFor(() -> lockList.getAdapter() != null && lockList.getAdapter().getCount() == 1);
        sync();
        lockList.performItemClick(lockList.getAdapter().getView(0, null, lockList), 0, 0);
        shown(InfoMenuFragment.class).getView().findViewById(R.id.buttonuser).performClick();
        shown(AdminCloudFragment.class).getView().findViewById(R.id.fabadd).performClick();
        android.app.AlertDialog add = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.editTextUEmail)).setText("dave@mail.example");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        // Confirms the alert that follows the add dialog; a popup window with a yes button comes
        // next.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.imageButtonYes).performClick();
        // The final message joins the quoted address with the app's "not exists, please retry"
        // string.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing() && ((android.widget.TextView) latestAlert().findViewById(android.R.id.message))
                .getText().toString().equals("User 'dave@mail.example" + activity.getString(R.string.notexistspleaseretry)));
    }
}
