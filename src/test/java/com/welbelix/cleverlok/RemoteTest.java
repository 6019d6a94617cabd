package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.lockstub.ShadowLockGatt;
import com.welbelix.lockstub.StandInLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;

/** Remote unlock: the admin's remote settings, and a request that reaches the receiver phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowLockGatt.class)
public class RemoteTest extends AppTestBase {

    private MainSmartLockActivity activity;
    /**
     * The installation row object that addInstallation returned for the signed-in account.
     */
    private JsonObject key;

    private void signedInWithLock(boolean admin) {
        String id = account("carol@mail.example", "pw");
        JsonObject lock = server.provisionLock("K7", "TAG7", "KEY7", "KLITRON-7");
        // Only adminid decides admin: the account's ID, or the string "someone".
        lock.addProperty("adminid", admin ? id : "someone");
        key = server.addInstallation(id, "K7", "Front door", 0, 0);
        signedIn(id, "carol@mail.example", "pw");
        activity = startApp();
        // Waits for one stored lock and the end of sync, so row 0 below is K7.
        waitFor(() -> new LatchesDataSource(activity).getFromListCount() == 1 && !Application.getInstance().isSyncKlitronsing());
    }

    private InfoMenuFragment lockMenu() {
        activity.showEditKlitronFragment(new LatchesDataSource(activity).getFromList().get(0).ID);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        return (InfoMenuFragment) MainSmartLockActivity.ActiveFragment;
    }

    private android.widget.ListView remoteScreen() {
        // Opens the remote screen for row 0 with lock K7 and three empty strings, and waits until
        // its user list holds the one user.
        activity.showSMSManagment(new LatchesDataSource(activity).getFromList().get(0).ID, "K7", "", "", "");
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof RemoteSMSManagmentFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        android.widget.ListView users = MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.userList);
        waitFor(() -> users.getAdapter() != null && users.getAdapter().getCount() == 1);
        return users;
    }

    @Test
    public void adminSetsTheRemoteNumberAndWhoMayOpenRemotely() {
        signedInWithLock(true);
        remoteScreen();
        ((EditText) MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.recEditText)).setText("+30210000000");
        // The typed number reaches the server row only after the screen is left, which this call
        // does.
        activity.showDoorsFragment();
        waitFor(() -> "+30210000000".equals(server.table("klitrons").get(0).get("remotephonenumber").getAsString()));

        android.widget.ListView users = remoteScreen();
        // Tapping the one user grants remote opening, seen as remoteauthor turning true on the
        // installation row.
        users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
        waitFor(() -> key.get("remoteauthor").getAsBoolean());
    }

    @Test
    public void remoteUnlockReachesTheReceiverPhoneAndOpensTheLock() {
        JsonObject lockRow;
        signedInWithLock(false);
        lockRow = server.table("klitrons").get(0);
        lockRow.addProperty("remotephonenumber", "+30210000000");
        // The remote device is this phone's notification ID, so the request comes back to this
        // phone.
        lockRow.addProperty("remotedevice", Application.getInstance().getDeviceNotificationID());
        // In the settings, this phone is set to receive remote commands; the switch to send them is another.
        openDrawerItem(activity, 8);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof SettingFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        android.view.View settings = MainSmartLockActivity.ActiveFragment.getView();
        settings.findViewById(R.id.switchSMSSend).performClick();
        // Turning the send switch on must leave the receiver flag off; the next click turns send
        // back off before the receiver switch goes on.
        assertTrue(!Application.getSReceiverRemotecommnad());
        settings.findViewById(R.id.switchSMSSend).performClick();
        settings.findViewById(R.id.switchSMSReceiver).performClick();
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        StandInLock lock = new StandInLock("KLITRON-7", "AA:BB:CC:DD:EE:07", "TAG7", "KEY7").advertise();
        // This phone paired with the lock before: it knows its address.
        LatchesDataSource stored = new LatchesDataSource(activity);
        LatchListItem item = stored.getFromList().get(0);
        item.MAcDeviceAddr_ = "AA:BB:CC:DD:EE:07";
        stored.update(item);
        // After the refresh, the wait needs sync over and a non-empty sendPhoneNumber on the
        // stored lock.
        lockList(activity).getView().findViewById(R.id.buttonRefresh).performClick();
        waitFor(() -> !Application.getInstance().isSyncKlitronsing() && !new LatchesDataSource(activity).getFromList().get(0).sendPhoneNumber.isEmpty());

        // Without remote rights the request is refused with code 4.
        lockMenu().getView().findViewById(R.id.buttonSMS).performClick();
        // Refused: no push row, a PrettyDialog showing, and the tongue still at 1.
        waitFor(() -> server.table("push").isEmpty() && org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof libs.mjn.prettydialog.PrettyDialog);
        assertEquals(1, lock.tongue);

        // Grants the remote right in place on the installation row.
        key.addProperty("remoteauthor", true);
        lockMenu().getView().findViewById(R.id.buttonSMS).performClick();
        // Runs the main looper up to 600 times 100 ms, 60 s of looper time, with a 5 ms real sleep
        // each round for other threads, and stops once the tongue is 2.
        for (int i = 0; i < 600 && lock.tongue != 2; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        assertEquals(2, lock.tongue);
        // The lock opened and no push row is left on the server.
        assertTrue(server.table("push").isEmpty());
    }
}
