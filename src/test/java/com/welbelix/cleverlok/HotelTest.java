package com.welbelix.cleverlok;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The hotel's guests: added, found by name and paged. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest extends AppTestBase {

    private static View latestPopup() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.getContentView();
    }

    /** Sets the start time, then the duration, in the two dialogs that a time zone goes through. */
    private static void timeZoneDialogs(MainSmartLockActivity activity, int hour, int minute, int hours) {
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog);
        android.app.TimePickerDialog start = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        start.updateTime(hour, minute);
        start.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> latestAlert() != null && latestAlert().findViewById(R.id.hourredittext) != null);
        androidx.appcompat.app.AlertDialog duration = latestAlert();
        ((EditText) duration.findViewById(R.id.hourredittext)).setText(String.valueOf(hours));
        ((EditText) duration.findViewById(R.id.minedittext)).setText("0");
        duration.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void timeZoneIsAddedAndChanged() {
        String bob = account("bob@mail.example", "pw");
        signedIn(bob, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
        activity.showHotelTimeZones("V1");
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof HotelTimeZonesFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        HotelTimeZonesFragment zones = (HotelTimeZonesFragment) MainSmartLockActivity.ActiveFragment;
        zones.getView().findViewById(R.id.timezoneadd).performClick();
        timeZoneDialogs(activity, 14, 30, 22);
        waitFor(() -> server.table("timezones").size() == 1);
        JsonObject zone = server.table("timezones").get(0);
        assertEquals(14, zone.get("fromhour").getAsInt());
        assertEquals(22, zone.get("tohour").getAsInt());

        RecyclerView list = zones.getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.mainlayout).performClick();
        timeZoneDialogs(activity, 15, 0, 20);
        waitFor(() -> server.table("timezones").get(0).get("fromhour").getAsInt() == 15);
        assertEquals(1, server.table("timezones").size());
        assertEquals(20, server.table("timezones").get(0).get("tohour").getAsInt());
    }

    @Test
    public void guestIsAddedFoundByNameAndPaged() {
        String bob = account("bob@mail.example", "pw");
        for (int i = 1; i <= 11; i++) {
            JsonObject guest = new JsonObject();
            guest.addProperty("id", "guest" + i);
            guest.addProperty("guestfullname", "Guest " + i);
            guest.addProperty("hotelmanagmentid", "V1");
            guest.addProperty("guestsize", 1);
            server.table("guests").add(guest);
        }
        signedIn(bob, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
        activity.showHotelKlitronListFragment("V1", HotelKlitronListFragment.TypeOfHotelList.guesttype);
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof HotelGuestFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        HotelGuestFragment guests = (HotelGuestFragment) MainSmartLockActivity.ActiveFragment;
        RecyclerView list = guests.getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        guests.getView().findViewById(R.id.staffadd).performClick();
        View form = latestPopup();
        ((EditText) form.findViewById(R.id.editTextfullname)).setText("Anna");
        ((EditText) form.findViewById(R.id.editTextlname)).setText("Papadopoulou");
        ((EditText) form.findViewById(R.id.editTextemail)).setText("anna@mail.example");
        form.findViewById(R.id.imageButtonYes).performClick();
        waitFor(() -> server.table("guests").size() == 12);
        assertEquals("Anna Papadopoulou", server.table("guests").get(11).get("guestfullname").getAsString());

        guests.getView().findViewById(R.id.guestfind).performClick();
        View find = latestPopup();
        ((EditText) find.findViewById(R.id.editTextfullname)).setText("papado");
        find.findViewById(R.id.imageButtonYes).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        guests.getView().findViewById(R.id.guestclearfind).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        guests.getView().findViewById(R.id.guestnext).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
