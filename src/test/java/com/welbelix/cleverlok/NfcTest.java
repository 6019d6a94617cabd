package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.widget.ListView;

import com.welbelix.klitron.database.LatchesDataSource;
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

/** NFC cards of a lock: a card held to the phone is registered, on the card too, then deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowStandInTag.class, ShadowTagConnection.class})
public class NfcTest extends AppTestBase {

    @Test
    public void cardHeldToThePhoneIsRegisteredThenDeleted() {
        String bob = account("bob@mail.example", "pw");
        server.provisionLock("K1", "TAG1", "KEY1", "KLITRON-1").addProperty("adminid", bob);
        server.addInstallation(bob, "K1", "Front door", 0, 0);
        signedIn(bob, "bob@mail.example", "pw");
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        ActivityController<MainSmartLockActivity> controller = Robolectric.buildActivity(MainSmartLockActivity.class).setup();
        MainSmartLockActivity activity = controller.get();
        waitFor(() -> new LatchesDataSource(activity).getFromListCount() == 1 && !Application.getInstance().isSyncKlitronsing());
        activity.showRegisteredCards(new LatchesDataSource(activity).getFromList().get(0).ID);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof nfccartRegisterdFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        nfccartRegisterdFragment cards = (nfccartRegisterdFragment) MainSmartLockActivity.ActiveFragment;
        ListView list = cards.getView().findViewById(R.id.cardListView);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 0);

        StandInTag card = new StandInTag(new byte[]{4, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66});
        controller.newIntent(card.heldToPhone());
        waitFor(() -> server.table("nfccards").size() == 1 && list.getAdapter().getCount() == 1);
        String cardId = server.table("nfccards").get(0).get("cardID").getAsString();
        StringBuilder written = new StringBuilder();
        for (int page = 24; page < 32; page++) {
            written.append(new String(card.pages[page], StandardCharsets.US_ASCII));
        }
        assertEquals(cardId, written.toString());
        assertEquals("0411223344556", server.table("nfccards").get(0).get("serial").getAsString().substring(0, 13));

        cards.getView().findViewById(R.id.carddelete).performClick();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.table("nfccards").isEmpty());
    }
}
