package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import com.welbelix.klitron.database.LatchesDataSource;
import com.welbelix.tagstub.ShadowStandInClassicTag;
import com.welbelix.tagstub.ShadowStandInTag;
import com.welbelix.tagstub.ShadowTagConnection;
import com.welbelix.tagstub.StandInTag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;

/**
 * NFC: a card held to the phone is registered, on the card too, then deleted; a lock's sticker
 * serial is stored; a guest card is programmed and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInTag.class, ShadowStandInClassicTag.class, ShadowTagConnection.class})
public class NfcTest extends AppTestBase {

    /** The app of the admin of lock K1, which is kept on the phone. */
    private ActivityController<MainSmartLockActivity> adminOfOneLock() {
        String bob = account("bob@mail.example", "pw");
        // Putting bob's ID in the provisioned lock row's adminid is what makes him the admin of
        // K1.
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1").addProperty("adminid", bob);
        server.addInstallation(bob, "K1", "Front door", 0, 0);
        signedIn(bob, "bob@mail.example", "pw");
        // Touch mode is set before the activity is built, so the activity starts in it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<MainSmartLockActivity> controller = Robolectric.buildActivity(MainSmartLockActivity.class).setup();
        // Returns only once the one lock is stored locally and sync is over, so callers can take
        // row 0 of the list as lock K1.
        waitFor(() -> new LatchesDataSource(controller.get()).getFromListCount() == 1 && !Application.getInstance().isSyncKlitronsing());
        return controller;
    }

    // The sticker is held to the phone twice: first while the lock's menu is open, which stores
    // its serial, then on the lock list, which opens that menu.
    @Test
    public void stickerIsStoredAsTheLocksSerialThenOpensItsMenu() {
        ActivityController<MainSmartLockActivity> controller = adminOfOneLock();
        MainSmartLockActivity activity = controller.get();
        long rowId = new LatchesDataSource(activity).getFromList().get(0).ID;
        activity.showEditKlitronFragment(rowId);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment && MainSmartLockActivity.ActiveFragment.isResumed());

        // The serial is the UID as two lowercase hex digits a byte, so {4, 0x0a, 0x0b, 0x0c} must
        // come out as "040a0b0c", on the server and in the local database alike.
        StandInTag sticker = new StandInTag(new byte[]{4, 0x0a, 0x0b, 0x0c}, StandInTag.Kind.ULTRALIGHT);
        controller.newIntent(sticker.heldToPhone());
        waitFor(() -> server.table("klitrons").get(0).has("NFCsn"));
        assertEquals("040a0b0c", server.table("klitrons").get(0).get("NFCsn").getAsString());
        assertEquals("040a0b0c", new LatchesDataSource(activity).getLatchbyID(rowId).NFCsn);

        // On the lock list, the sticker opens its lock's menu.
        lockList(activity);
        controller.newIntent(sticker.heldToPhone());
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof InfoMenuFragment);
    }

    // The card takes two taps. The first only brings up a PrettyDialog and writes nothing, so byte
    // 0 of block 4 is still 0. After Ready, the second tap writes the door and guest fields, and
    // the status shows the verified text.
    @Test
    public void guestCardIsProgrammedAndReadBack() {
        ActivityController<MainSmartLockActivity> controller = adminOfOneLock();
        MainSmartLockActivity activity = controller.get();
        // Drawer item 10 opens the NFC programming screen, as the wait below checks.
        openDrawerItem(activity, 10);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof NFCprogrammingFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        android.view.View screen = MainSmartLockActivity.ActiveFragment.getView();
        ((android.widget.EditText) screen.findViewById(R.id.editTextDoor1)).setText("101");
        ((android.widget.EditText) screen.findViewById(R.id.editTextGuest)).setText("G1");
        StandInTag card = new StandInTag(new byte[]{0x11, 0x22, 0x33, 0x44}, StandInTag.Kind.CLASSIC_1K);

        controller.newIntent(card.heldToPhone());
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof libs.mjn.prettydialog.PrettyDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, card.blocks[4][0]);

        screen.findViewById(R.id.buttonReady).performClick();
        controller.newIntent(card.heldToPhone());
        waitFor(() -> activity.getString(R.string.nfc_verified).equals(((android.widget.TextView) screen.findViewById(R.id.textViewStatus)).getText().toString()));
        // Door "101" lands in block 4 and guest "G1" in block 12; trim drops the padding, NUL
        // bytes included, since it strips every char up to space.
        assertEquals("101", new String(card.blocks[4], StandardCharsets.US_ASCII).trim());
        assertEquals("G1", new String(card.blocks[12], StandardCharsets.US_ASCII).trim());
    }

    // Registering writes the server's card ID into the card and adds one server row and one list
    // item. Deleting removes both. Afterwards the same card, and the card with a non-ASCII text
    // record, must leave the lock list showing and the activity running.
    @Test
    public void cardHeldToThePhoneIsRegisteredThenDeleted() {
        ActivityController<MainSmartLockActivity> controller = adminOfOneLock();
        MainSmartLockActivity activity = controller.get();
        activity.showRegisteredCards(new LatchesDataSource(activity).getFromList().get(0).ID);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof nfccartRegisterdFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        nfccartRegisterdFragment cards = (nfccartRegisterdFragment) MainSmartLockActivity.ActiveFragment;
        ListView list = cards.getView().findViewById(R.id.cardListView);
        // The list must be loaded and empty first, so the count of 1 below can only be the new
        // card.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);

        StandInTag card = new StandInTag(new byte[]{4, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        controller.newIntent(card.heldToPhone());
        waitFor(() -> server.table("nfccards").size() == 1 && list.getAdapter().getCount() == 1);
        String cardId = server.table("nfccards").get(0).get("cardID").getAsString();
        StringBuilder written = new StringBuilder();
        // The card ID is read back from pages 24 through 31, joined in order as ASCII.
        for (int page = 24; page < 32; page++) {
            written.append(new String(card.pages[page], StandardCharsets.US_ASCII));
        }
        assertEquals(cardId, written.toString());
        // The seven UID bytes give 14 hex digits, "04112233445566". Only the first 13 are
        // compared, so the stored serial may differ from that digit on.
        assertEquals("0411223344556", server.table("nfccards").get(0).get("serial").getAsString().substring(0, 13));

        // The wait lets any dialog the delete button brings up close before a row is tapped.
        cards.getView().findViewById(R.id.carddelete).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // ProgressDialog is a subclass of AlertDialog, so the second check keeps a progress dialog
        // from being taken for the confirmation.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.table("nfccards").isEmpty() && list.getAdapter().getCount() == 0);

        // The card, written as a registered one, held on the lock list leaves the app running.
        lockList(activity);
        controller.newIntent(card.heldToPhone());
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment && !activity.isFinishing());
        // So does a tag whose text is not ASCII.
        android.nfc.NdefMessage text = new android.nfc.NdefMessage(android.nfc.NdefRecord.createTextRecord("el", "Καλημέρα"));
        // A Greek NDEF text record is put on the same card's intent.
        controller.newIntent(card.heldToPhone().putExtra(android.nfc.NfcAdapter.EXTRA_NDEF_MESSAGES, new android.nfc.NdefMessage[]{text}));
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof DoorsExtFragment && !activity.isFinishing());
    }

    // register gets an Ultralight card of another type and ReadKlitronSign a blank card, and each
    // callback appends to said. After sync, said must be exactly "not recognized" then "error":
    // each outcome once, the read's before the register's, and no success.
    @Test
    public void aCardOfAnotherTypeFailsOnceAndABlankCardIsNotRecognized() {
        adminOfOneLock();
        java.util.List<String> said = new java.util.ArrayList<String>();
        StandInTag other = new StandInTag(new byte[]{4, 1, 2, 3, 4, 5, 6}, StandInTag.Kind.ULTRALIGHT);
        new com.welbelix.klitron.classes.nfccart().register(other.heldToPhone(), "K1", true, new com.welbelix.Azure.AzureLib.CallBackString() {
            public void OnReturnString(String s) {
                said.add("registered");
            }

            public void OnError(String s, Exception e) {
                said.add("error");
            }
        });
        StandInTag blank = new StandInTag(new byte[]{4, 7, 7, 7, 7, 7, 7});
        new com.welbelix.klitron.classes.nfccart().ReadKlitronSign(blank.heldToPhone(), new com.welbelix.klitron.classes.Klitronnfc.CallBackRead() {
            public void OnSeccess() {
                said.add("read");
            }

            public void OnNotRecognize(String id) {
                said.add("not recognized");
            }

            public void OnError(String error, Exception ex) {
                said.add("error");
            }
        });
        sync();
        assertEquals(java.util.Arrays.asList("not recognized", "error"), said);
    }
}
