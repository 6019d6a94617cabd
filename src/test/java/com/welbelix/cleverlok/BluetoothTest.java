/*
 * Robolectric tests drive the app's Bluetooth features, with ShadowLockGatt in place and a
 * StandInLock object acting as the lock. Tests set the lock's fields (door, tongue, motorCounter,
 * modbusAddress, answers), call advertise, tap the screens and then read the fields back.
 * openScreen enables Bluetooth and location, starts the app and creates the lock. One helper
 * stores the lock locally; another gives a signed-in account a cloud key and syncs it. runUntil
 * advances app time so that connects, timeouts and link ends can happen, and linkEnded reports
 * when the app's Bluetooth status is disconnected.
 */
package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioButton;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.welbelix.cleverlock.bluetooth.ScanInfo;
import com.welbelix.klitron.classes.UserTimeLimit;
import com.welbelix.klitron.database.HistroryDataSource;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lockstub.ShadowLockGatt;
import com.welbelix.lockstub.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Pairing, opening and closing a lock and its device settings over Bluetooth, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockGatt.class)
public class BluetoothTest extends AppTestBase {

    /**
     * Created in openScreen, so any test must call that first. In the barcode test it holds
     * KLITRON-7 while two other locks are the ones that advertise.
     */
    private StandInLock lock;
    private MainSmartLockActivity activity;

    /** The app started as a user starts it: on the open screen, with Bluetooth and location on. */
    private void openScreen() {
        // Bluetooth and the location permission are in place before startApp, so the activity
        // starts with both.
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = startApp();
        // Dismisses an alert shown during startup, if there is one, before waiting for the sync to
        // end.
        if (latestAlert() != null) {
            latestAlert().dismiss();
        }
        waitFor(() -> !Application.getInstance().isSyncKlitronsing());
        Shadows.shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The name, address, tag and key match the values provisioned for K7 and the local row
        // added in openScreenWithAKnownLock.
        lock = new StandInLock("KLITRON-7", "AA:BB:CC:DD:EE:07", "TAG7", "KEY7");
        lock.history.add(new long[]{23, 1700000000L});
        waitFor(() -> OpenFragment.getInstance() != null && OpenFragment.getInstance().isResumed());
    }

    private void openScreenWithAKnownLock() {
        openScreen();
        // Stores the lock only in the local database, with its address, so no cloud key or sign-in
        // is involved.
        new LatchesDataSource(activity).addLatch("TAG7", "KEY7", "KLITRON-7", "K7", 0, 0, "AA:BB:CC:DD:EE:07", "", "Front door", 0, false);
    }

    /** Carol's key on K7, synced to the phone, which knows the lock's address from a pairing. */
    private JsonObject signedInWithAKeyOnTheLock() {
        return signedInWithAKeyOnTheLock("carol@mail.example", true);
    }

    /**
     * With paired false, the synced row's stored address is cleared, so the app has only the
     * lock's name to find it by.
     */
    private JsonObject signedInWithAKeyOnTheLock(String email, boolean paired) {
        String carol = account(email, "pw");
        server.provisionLock("K7", "TAG7", "KEY7", "KLITRON-7");
        JsonObject key = server.addInstallation(carol, "K7", "Front door", 0, 0);
        signedIn(carol, email, "pw");
        openScreen();
        // Waits until the sync has written K7 locally before editing that row.
        waitFor(() -> new LatchesDataSource(activity).getLatchbyLatchID("K7") != null);
        LatchesDataSource stored = new LatchesDataSource(activity);
        LatchListItem item = stored.getLatchbyLatchID("K7");
        item.MAcDeviceAddr_ = paired ? "AA:BB:CC:DD:EE:07" : "";
        stored.update(item);
        return key;
    }

    /** The lock list, the lock's menu, then its Info: the device settings screen. */
    private android.view.View deviceSettings() {
        DoorsExtFragment doors = lockList(activity);
        waitFor(() -> doors.dataAdapter != null && doors.dataAdapter.Latchs.size() == 1);
        doors.list.expandGroup(0);
        doors.list.performItemClick(null, 1, 0);
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.buttoninfo).performClick();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof EditKlitronFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        return MainSmartLockActivity.ActiveFragment.getView();
    }

    /** Runs the app's clock on until the condition holds, for at most a minute of app time. */
    private static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private static boolean linkEnded() {
        return Application.getInstance().getBlutoothStatus() == Application.Tbluetoothsatsus.disconnected;
    }

    private void tapOpen() {
        // Each tap waits for the previous link to end and then moves the clock 9 s further before
        // pressing open.
        runUntil(BluetoothTest::linkEnded);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        OpenFragment.getInstance().getView().findViewById(R.id.open_btnfr).performClick();
    }

    /**
     * With door set to 1 the lock refuses and the tongue stays at 1. With door set to 2 an open
     * moves the tongue to 2, shows the opened icon and counts one motor run. A third tap moves the
     * tongue back to 1.
     */
    @Test
    public void openRefusedWhileTheDoorIsOpenThenOpenThenClose() {
        openScreenWithAKnownLock();
        lock.door = 1;
        lock.advertise();
        tapOpen();
        // The lock refuses while the door stands open, and the link ends.
        runUntil(() -> HistroryDataSource.GetHistoryCount() >= 1 && linkEnded());
        assertEquals(1, lock.tongue);

        lock.door = 2;
        tapOpen();
        runUntil(() -> lock.tongue == 2 && linkEnded());
        assertEquals(R.drawable.lockopened48, OpenFragment.getInstance().getView().findViewById(R.id.lockimageViewfr).getTag());
        assertEquals(1, lock.motorCounter);

        tapOpen();
        runUntil(() -> lock.tongue == 1 && linkEnded());
        assertEquals(R.drawable.lockclosed48, OpenFragment.getInstance().getView().findViewById(R.id.lockimageViewfr).getTag());
    }

    /**
     * Two provisioned locks advertise, and the scanned barcode TAG9 must lead to pairing KLITRON-9
     * under the typed name and with a cloud key for K9. After a sync, the local row must hold K9's
     * key, id, name and address.
     */
    @Test
    public void lockAddedFromItsBarcodeIsPairedWithItsCloudKeyAndTypedName() {
        String bob = account("bob@mail.example", "pw");
        server.provisionLock("K9", "TAG9", "KEY9", "KLITRON-9");
        server.provisionLock("K8", "TAG8", "KEY8", "KLITRON-8");
        signedIn(bob, "bob@mail.example", "pw");
        // Gives any media source a 10 ms duration with no preparation delay, so sounds the app
        // plays can prepare and finish under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10, 0));
        openScreen();
        new StandInLock("KLITRON-8", "AA:BB:CC:DD:EE:08", "TAG8", "KEY8").advertise();
        new StandInLock("KLITRON-9", "AA:BB:CC:DD:EE:09", "TAG9", "KEY9").advertise();
        lockList(activity).getView().findViewById(R.id.fabadd).performClick();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof ScannerActivity && MainSmartLockActivity.ActiveFragment.isResumed());
        ((ScannerActivity) MainSmartLockActivity.ActiveFragment).handleResult(new Result("TAG9", null, null, BarcodeFormat.QR_CODE));
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof SearchDevicesFragment
                && SearchDevicesFragment.mScanResultsAdapter != null && SearchDevicesFragment.mScanResultsAdapter.getCount() == 2);
        ListView found = MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.scanListView);
        // The scan list's order is not fixed, so the KLITRON-9 row is chosen by its name.
        int nine = "KLITRON-9".equals(((ScanInfo) found.getAdapter().getItem(0)).name) ? 0 : 1;
        found.performItemClick(null, nine, 0);
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof KlitronDeviceSettingsFragment
                && MainSmartLockActivity.ActiveFragment.isResumed());
        ((KlitronDeviceSettingsFragment) MainSmartLockActivity.ActiveFragment).NameEdit.setText("Back door");
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.buttonPairing).performClick();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment && server.table("installations").size() == 1);
        assertEquals("K9", server.table("installations").get(0).get("klitronid").getAsString());
        // The cloud's push of the new key syncs the list; the user goes on to Settings meanwhile.
        runUntil(() -> Application.getInstance().isSyncKlitronsing());
        openDrawerItem(activity, 8);
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof SettingFragment && server.table("push").isEmpty()
                && !Application.getInstance().isSyncKlitronsing());
        // The list's progress ended with its sync, and the list's refresh message stays with the list.
        assertTrue(org.robolectric.shadows.ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof android.app.ProgressDialog && d.isShowing()));
        assertTrue(shownOnScreen(activity, R.string.Pressrefreshtogetchanges).isEmpty());

        // An explicit sync before the local row is read, so it holds the cloud's values.
        sync();
        LatchListItem stored = new LatchesDataSource(activity).getLatch("KLITRON-9");
        assertEquals("KEY9", stored.Key);
        assertEquals("K9", stored.klitronID);
        assertEquals("Back door", stored.uName);
        assertEquals("AA:BB:CC:DD:EE:09", stored.MAcDeviceAddr_);
    }

    @Test
    public void deviceSettingsFromTheLockMenuReadAndSetTheLockThenBackOnceItIsGone() {
        // The lock's time is checked against the UTC year minus 2000, so a UTC year of 2025 gives
        // 25.
        signedInWithAKeyOnTheLock();
        lock.cover = 1;
        lock.rs485[3] = 3;
        lock.advertise();
        android.view.View screen = deviceSettings();
        // The lock's time is read, then set from the cloud's clock.
        runUntil(() -> lock.time[0] == java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getYear() - 2000);
        // The test waits for the app's Modbus address to read 1 before it uses the screen's
        // controls.
        runUntil(() -> activity.ShellService.getModbus().getAddress() == 1);
        // Auto/Manual shows the lock's mode, and a tap changes it.
        runUntil(() -> ((RadioButton) screen.findViewById(R.id.radioAuto)).isChecked());
        screen.findViewById(R.id.radioManual).performClick();
        // Tapping Manual must set the lock's autoManual field to 2.
        runUntil(() -> lock.autoManual == 2);

        screen.findViewById(R.id.modbusConfigbutton).performClick();
        // The Modbus settings dialog is a DialogFragment found by its "dialog" tag.
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        android.view.View dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        // The lock's baud rate is checked; checking another one unchecks it.
        assertTrue(((RadioButton) dialog.findViewById(R.id.baudrate4)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.stopbits3)).isChecked());
        dialog.findViewById(R.id.baudrate3).performClick();
        assertTrue(!((RadioButton) dialog.findViewById(R.id.baudrate4)).isChecked());
        ((android.widget.EditText) dialog.findViewById(R.id.editText)).setText("17");
        dialog.findViewById(R.id.dismiss).performClick();
        // Typing 17 and dismissing the dialog must write that address to the lock, and the screen
        // must then show it.
        runUntil(() -> lock.modbusAddress == 17);
        // The lock's new address is read back and shown.
        runUntil(() -> ((android.widget.TextView) screen.findViewById(R.id.modbusAddresstextView)).getText().toString().contains("17"));

        // Out of reach, the screen goes back to the lock's menu, and Back from there to the lock list.
        lock.goOutOfReach();
        runUntil(() -> linkEnded() && MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        activity.onBackPressed();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment);
    }

    /**
     * Back from device settings must end the link and return through the lock's menu and the lock
     * list to the open screen, where an open then moves the tongue to 2.
     */
    @Test
    public void backFromDeviceSettingsEndsTheLinkSoOpenMovesTheLock() {
        signedInWithAKeyOnTheLock();
        lock.advertise();
        deviceSettings();
        runUntil(() -> activity.ShellService.getModbus().getAddress() == 1);
        activity.onBackPressed();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment && linkEnded());
        activity.onBackPressed();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment);
        activity.onBackPressed();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof OpenFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        tapOpen();
        runUntil(() -> lock.tongue == 2 && linkEnded());
    }

    /**
     * The counter first shows the lock's 5. A reset must bring both the lock and the screen to 0,
     * and a motor test on a lock with tongue 2 must count one run and leave the tongue at 1.
     */
    @Test
    public void resetCounterAndTestMotorOnDeviceSettings() {
        signedInWithAKeyOnTheLock("tester1@mail.example", true);
        lock.motorCounter = 5;
        lock.tongue = 2;
        lock.advertise();
        android.view.View screen = deviceSettings();
        android.view.View test = screen.findViewById(R.id.buttonTestMotor);
        android.widget.TextView counter = screen.findViewById(R.id.textViewMotorCounter);
        // The screen counts as loaded once the test button is visible and the Modbus address reads
        // 1.
        runUntil(() -> test.getVisibility() == android.view.View.VISIBLE && activity.ShellService.getModbus().getAddress() == 1);
        assertEquals("5", counter.getText().toString());
        // Reset Counter: the screen shows what the lock now holds.
        screen.findViewById(R.id.buttonResetCounter).performClick();
        runUntil(() -> lock.motorCounter == 0 && counter.getText().toString().equals("0"));
        // Test Motor on an open lock closes it.
        test.performClick();
        runUntil(() -> lock.motorCounter == 1);
        assertEquals(1, lock.tongue);
    }

    /**
     * With no stored address, each visit to Info must find the lock again and read its Modbus
     * address 23.
     */
    @Test
    public void deviceSettingsOfALockKeptWithNoAddressFindItByItsNameEachTime() {
        signedInWithAKeyOnTheLock("carol@mail.example", false);
        lock.modbusAddress = 23;
        lock.advertise();
        android.view.View screen = deviceSettings();
        runUntil(() -> ((android.widget.TextView) screen.findViewById(R.id.modbusAddresstextView)).getText().toString().contains("23"));
        // Back, then Info again: the lock is found and read once more.
        activity.onBackPressed();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment && MainSmartLockActivity.ActiveFragment.isResumed() && linkEnded());
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.buttoninfo).performClick();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof EditKlitronFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        android.view.View again = MainSmartLockActivity.ActiveFragment.getView();
        runUntil(() -> ((android.widget.TextView) again.findViewById(R.id.modbusAddresstextView)).getText().toString().contains("23"));
        // The same view instance shows that no new screen replaced the one that showed the value.
        assertTrue(MainSmartLockActivity.ActiveFragment.getView() == again);
    }

    /**
     * The lock never advertises here, so Back must still lead to the lock's menu with no link.
     */
    @Test
    public void backFromDeviceSettingsWithNoLinkLeadsToTheLockMenu() {
        signedInWithAKeyOnTheLock("carol@mail.example", false);
        deviceSettings();
        activity.onBackPressed();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment && MainSmartLockActivity.ActiveFragment.isResumed());
    }

    /**
     * A one-time limit over a range that ended two days ago, saved through AzureLib and synced,
     * must make the stored lock report no access. A tap on open then gives an alert and leaves the
     * tongue at 1.
     */
    @Test
    public void timeLimitSetByTheAdminKeepsTheLockShut() {
        JsonObject key = signedInWithAKeyOnTheLock();
        key.addProperty("role", 1);
        // The admin's limit: one time, over a day that has passed.
        UserTimeLimit limit = new UserTimeLimit();
        limit.mainselection = 1;
        limit.setSelectedDateFrom(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L));
        limit.SetSelectedDateTo(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L));
        // A one-element array lets the anonymous callback record success, which the waitFor lambda
        // reads.
        boolean[] saved = new boolean[1];
        com.welbelix.Azure.AzureLib.getInstance().updateUserTimeLimit(key.get("instid").getAsString(), "K7", limit,
                new com.welbelix.Azure.AzureLib.CallBackCompleted() {
                    public void OnCompleted(Exception e) {
                        saved[0] = e == null;
                    }

                    public void onNotnetwork() {
                    }
                });
        // Success means OnCompleted was called with a null exception.
        waitFor(() -> saved[0]);
        sync();
        assertTrue(!new LatchesDataSource(activity).getLatchbyLatchID("K7").hasAccess());

        lock.advertise();
        tapOpen();
        runUntil(() -> linkEnded() && latestAlert() != null && latestAlert().isShowing());
        assertEquals(1, lock.tongue);
    }

    /**
     * A lock that never answers must take the status to connecting and then to disconnected, with
     * the tongue and motor counter unchanged. If the user goes to Settings while connecting, the
     * link must still end there with the not-found message.
     */
    @Test
    public void lockThatDoesNotAnswerGivesTheTimeout() {
        openScreenWithAKnownLock();
        lock.answers = false;
        lock.advertise();
        tapOpen();
        runUntil(() -> Application.getInstance().getBlutoothStatus() == Application.Tbluetoothsatsus.connecting);
        runUntil(BluetoothTest::linkEnded);
        assertEquals(1, lock.tongue);
        assertEquals(0, lock.motorCounter);

        // Left for the settings while it connects, the timeout still ends the link there.
        tapOpen();
        // Settings, drawer item 8, is opened only after the status shows connecting, so the
        // timeout has to end the link on that screen.
        runUntil(() -> Application.getInstance().getBlutoothStatus() == Application.Tbluetoothsatsus.connecting);
        openDrawerItem(activity, 8);
        runUntil(() -> linkEnded() && latestAlert() != null && latestAlert().isShowing());
        assertEquals(activity.getString(R.string.klitronnotfound), ((android.widget.TextView) latestAlert().findViewById(android.R.id.message)).getText().toString());
    }
}
