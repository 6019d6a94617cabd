package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.welbelix.klitron.classes.UserTimeLimit;
import com.welbelix.klitron.database.HistroryDataSource;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lockstub.ShadowLockGatt;
import com.welbelix.lockstub.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Opening and closing a lock over Bluetooth, against the stand-in lock. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockGatt.class)
public class BluetoothTest extends AppTestBase {

    private StandInLock lock;
    private MainSmartLockActivity activity;

    private void openScreenWithAKnownLock() {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity = startApp();
        if (latestAlert() != null) {
            latestAlert().dismiss();
        }
        waitFor(() -> !Application.getInstance().isSyncKlitronsing());
        Shadows.shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        lock = new StandInLock("KLITRON-7", "AA:BB:CC:DD:EE:07", "TAG7", "KEY7");
        lock.history.add(new long[]{23, 1700000000L});
        LatchesDataSource dataSource = new LatchesDataSource(activity);
        dataSource.addLatch("TAG7", "KEY7", "KLITRON-7", "K7", 0, 0, "AA:BB:CC:DD:EE:07", "", "Front door", 0, false);
        activity.ShowOpenFragment();
        waitFor(() -> OpenFragment.getInstance() != null && OpenFragment.getInstance().isResumed());
    }

    /** Runs the app's clock on until the condition holds, for at most a minute of app time. */
    private static void runUntil(BooleanSupplier condition) {
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    private void tapOpen() {
        runUntil(() -> Application.getInstance().getBlutoothStatus() == Application.Tbluetoothsatsus.disconnected);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        OpenFragment.getInstance().getView().findViewById(R.id.open_btnfr).performClick();
    }

    @Test
    public void openThenCloseChangesTheLockAndTheScreen() {
        openScreenWithAKnownLock();
        lock.advertise();
        tapOpen();
        runUntil(() -> lock.tongue == 2 && activity.ShellService == null);
        assertEquals(R.drawable.lockopened48, OpenFragment.getInstance().getView().findViewById(R.id.lockimageViewfr).getTag());
        assertEquals(1, lock.motorCounter);
        // The event the lock kept was read into the phone's history.
        assertTrue(HistroryDataSource.GetHistoryCount() >= 1);

        tapOpen();
        runUntil(() -> lock.tongue == 1 && activity.ShellService == null);
        assertEquals(R.drawable.lockclosed48, OpenFragment.getInstance().getView().findViewById(R.id.lockimageViewfr).getTag());
    }

    @Test
    public void scanFindsTheLockAndPairingStoresIt() {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        activity = startApp();
        latestAlert().dismiss();
        lock = new StandInLock("KLITRON-9", "AA:BB:CC:DD:EE:09", "TAG9", "KEY9").advertise();
        activity.showScan("TAG9", "KEY9");
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof SearchDevicesFragment
                && SearchDevicesFragment.mScanResultsAdapter != null && SearchDevicesFragment.mScanResultsAdapter.getCount() == 1);
        android.widget.ListView found = MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.scanListView);
        found.performItemClick(null, 0, 0);
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof KlitronDeviceSettingsFragment
                && MainSmartLockActivity.ActiveFragment.isResumed());
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.buttonPairing).performClick();
        runUntil(() -> MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment);
        com.welbelix.klitron.database.LatchListItem stored = new LatchesDataSource(activity).getLatch("KLITRON-9");
        assertEquals("KEY9", stored.Key);
        assertEquals("AA:BB:CC:DD:EE:09", stored.MAcDeviceAddr_);
    }

    @Test
    public void deviceSettingsReadAndSetTheTimeAndModbusAddress() {
        openScreenWithAKnownLock();
        lock.cover = 1;
        lock.advertise();
        activity.showEditKlitronInfoFragment(new LatchesDataSource(activity).getLatch("KLITRON-7").ID);
        // The lock's time is read, then set from the cloud's clock.
        runUntil(() -> lock.time[0] == java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).getYear() - 2000);
        runUntil(() -> activity.ShellService != null && activity.ShellService.getModbus().getAddress() == 1);

        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.modbusConfigbutton).performClick();
        runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog") != null);
        android.view.View dialog = ((androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog().getWindow().getDecorView();
        ((android.widget.EditText) dialog.findViewById(R.id.editText)).setText("17");
        dialog.findViewById(R.id.dismiss).performClick();
        runUntil(() -> lock.modbusAddress == 17);
    }

    @Test
    public void timeLimitSetByTheAdminKeepsTheLockShut() {
        String carol = account("carol@mail.example", "pw");
        server.provisionLock("K7", "TAG7", "KEY7", "KLITRON-7");
        JsonObject key = server.addInstallation(carol, "K7", "Front door", 0, 0);
        key.addProperty("role", 1);
        signedIn(carol, "carol@mail.example", "pw");
        openScreenWithAKnownLock();
        // The admin's limit: one time, over a day that has passed.
        UserTimeLimit limit = new UserTimeLimit();
        limit.mainselection = 1;
        limit.setSelectedDateFrom(new java.util.Date(System.currentTimeMillis() - 3 * 86400000L));
        limit.SetSelectedDateTo(new java.util.Date(System.currentTimeMillis() - 2 * 86400000L));
        boolean[] saved = new boolean[1];
        com.welbelix.Azure.AzureLib.getInstance().updateUserTimeLimit(key.get("instid").getAsString(), "K7", limit,
                new com.welbelix.Azure.AzureLib.CallBackCompleted() {
                    public void OnCompleted(Exception e) {
                        saved[0] = e == null;
                    }

                    public void onNotnetwork() {
                    }
                });
        waitFor(() -> saved[0]);
        sync();
        // The synced key, with the address this phone knows the lock by, stands in for the one kept before.
        LatchesDataSource stored = new LatchesDataSource(activity);
        stored.delete("");
        com.welbelix.klitron.database.LatchListItem item = stored.getLatchbyLatchID("K7");
        item.MAcDeviceAddr_ = "AA:BB:CC:DD:EE:07";
        stored.update(item);
        assertTrue(!new LatchesDataSource(activity).getLatchbyLatchID("K7").hasAccess());

        lock.advertise();
        tapOpen();
        runUntil(() -> activity.ShellService == null && latestAlert() != null && latestAlert().isShowing());
        assertEquals(1, lock.tongue);
    }

    @Test
    public void lockThatDoesNotAnswerGivesTheTimeout() {
        openScreenWithAKnownLock();
        lock.answers = false;
        lock.advertise();
        tapOpen();
        runUntil(() -> activity.ShellService == null);
        assertEquals(1, lock.tongue);
        assertEquals(0, lock.motorCounter);
    }
}
