/*
 * Robolectric tests of the lock settings screens for a key held by bob on lock K1. They check that
 * a new name reaches both the cloud installation and the phone's database together with the device
 * location, that the cloud settings screen draws a barcode that decodes to the lock's tag, that
 * the clear NFC button shows only when a sticker is stored, and that the key holder's settings
 * button opens the cloud settings with a dialog fragment over them.
 */
package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.klitron.database.LatchesDataSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The lock settings screen: the lock's name, here and in the cloud, and its place. */
@RunWith(RobolectricTestRunner.class)
public class LockSettingsTest extends AppTestBase {

    @Test
    public void savesTheNameAndThePlace() {
        String id = account("bob@mail.example", "pw");
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.addInstallation(id, "K1", "Front door", 0, 0);
        signedIn(id, "bob@mail.example", "pw");
        // Fine location permission is granted before the app starts, so the place can be read.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.98);
        here.setLongitude(23.73);
        MainSmartLockActivity activity = startApp();
        // The last known GPS fix is set before the Position button is pressed, and that button
        // reads it.
        Shadows.shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        waitFor(() -> !new LatchesDataSource(activity).getFromList().isEmpty() && !Application.getInstance().isSyncKlitronsing());
        // The local row id, used to open the edit screen and to read the stored row back.
        long rowId = new LatchesDataSource(activity).getFromList().get(0).ID;

        activity.showEditKlitronInfoFragment(rowId);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof EditKlitronFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        EditKlitronFragment settings = (EditKlitronFragment) MainSmartLockActivity.ActiveFragment;
        ((EditText) settings.getView().findViewById(R.id.nameeditText)).setText("Back door");
        settings.getView().findViewById(R.id.setnamebutton).performClick();
        settings.getView().findViewById(R.id.PositionsetButton).performClick();
        // Waiting on the cloud name before reading the phone's database, which the name and place
        // must have reached by then.
        waitFor(() -> "Back door".equals(server.table("installations").get(0).get("ggname").getAsString()));

        LatchListItem stored = new LatchesDataSource(activity).getLatchbyID(rowId);
        assertEquals("Back door", stored.getName());
        // A tolerance of 1e-9 allows only floating-point noise around the coordinates set above.
        assertEquals(37.98, stored.Latitude, 1e-9);
        assertEquals(23.73, stored.Longitude, 1e-9);
    }

    /** Bob's app, with his key on lock K1 synced. */
    private MainSmartLockActivity bobsAppWithOneLock() {
        String id = account("bob@mail.example", "pw");
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1");
        server.addInstallation(id, "K1", "Front door", 0, 0);
        signedIn(id, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        // Waits for at least one local lock row and for the lock sync to end, so callers can read
        // row 0.
        waitFor(() -> !new LatchesDataSource(activity).getFromList().isEmpty() && !Application.getInstance().isSyncKlitronsing());
        return activity;
    }

    @Test
    public void cloudSettingsPrintTheLocksBarcode() throws Exception {
        MainSmartLockActivity activity = bobsAppWithOneLock();
        LatchListItem lock = new LatchesDataSource(activity).getFromList().get(0);

        // Opens cloud settings with the local id, lock id and cloud id of the synced row.
        activity.showKlitronCloudSetting(lock.ID, lock.klitronID, lock.CloudID_, "", true, lock.getName(), "");
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof CloudSettingsFragment
                && ((ImageView) MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.barcodeImageView)).getDrawable() != null);
        android.view.View view = MainSmartLockActivity.ActiveFragment.getView();
        // The image's pixels are decoded with ZXing and must read back as TAG1, the tag the lock
        // was provisioned with.
        Bitmap barcode = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.barcodeImageView)).getDrawable()).getBitmap();
        int[] pixels = new int[barcode.getWidth() * barcode.getHeight()];
        barcode.getPixels(pixels, 0, barcode.getWidth(), 0, 0, barcode.getWidth(), barcode.getHeight());
        assertEquals("TAG1", new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(barcode.getWidth(), barcode.getHeight(), pixels)))).getText());
        // Only the click is exercised; nothing about printing is asserted.
        view.findViewById(R.id.printButton).performClick();
    }

    @Test
    public void cloudSettingsShowClearNfcOnlyForALockWithASticker() {
        MainSmartLockActivity activity = bobsAppWithOneLock();
        LatchListItem lock = new LatchesDataSource(activity).getFromList().get(0);
        // An empty sticker, then a non-empty one, is written to the local row before each opening
        // of the screen.
        for (String sticker : new String[]{"", "040a0b0c"}) {
            LatchesDataSource stored = new LatchesDataSource(activity);
            stored.open();
            stored.UpdateNFC(lock.ID, sticker);
            stored.close();
            activity.showKlitronCloudSetting(lock.ID, lock.klitronID, lock.CloudID_, "", true, lock.getName(), "");
            waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof CloudSettingsFragment && MainSmartLockActivity.ActiveFragment.isResumed());
            // The button shows exactly when the stored sticker is non-empty.
            assertEquals(!sticker.isEmpty(), MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.clearNFCbutton).isShown());
        }
    }

    @Test
    public void aKeyHoldersSettingsOpenTheLocksSettingsDialogOverTheCloudSettings() {
        MainSmartLockActivity activity = bobsAppWithOneLock();
        activity.showEditKlitronFragment(new LatchesDataSource(activity).getFromList().get(0).ID);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        // The key holder's settings button moves to the cloud settings screen.
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.buttonsettings).performClick();
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof CloudSettingsFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        // The dialog fragment is looked up by its "dialog" tag, and its dialog must be showing
        // over the cloud settings.
        androidx.fragment.app.DialogFragment settings = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        assertTrue(settings != null && settings.getDialog() != null && settings.getDialog().isShowing());
    }
}
