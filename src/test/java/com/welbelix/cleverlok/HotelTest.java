/*
 * Drives the hotel screens under Robolectric and checks the rows the app writes to the in-test
 * cloud. Most tests seed hotel V1 with locks K1 and K2 through hotel(), sign in, start the app and
 * wait for the lock sync to finish, then open a screen through an activity method. Lists are read
 * through listOf, which waits for a screen type and an exact row count. Popups and alert dialogs
 * are reached through latestPopup, latestAlert and answer. MainSmartLockActivity.ActiveFragment is
 * shared static state, read after each step to learn which screen is showing.
 */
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

/** The hotel: groups of its locks, staff, time zones, guests and bookings. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest extends AppTestBase {

    /**
     * Content view of the most recent PopupWindow the shadow application recorded, or null when
     * none was shown. Because it is re-read on every call, a new popup replaces the old one as the
     * result.
     */
    private static View latestPopup() {
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup == null ? null : popup.getContentView();
    }

    /** Sets the start time, then the duration, in the two dialogs that a time zone goes through. */
    private static void timeZoneDialogs(MainSmartLockActivity activity, int hour, int minute, int hours) {
        // Waits for the time picker, because the start-time dialog may appear only after the click
        // that opens it has been processed.
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.TimePickerDialog);
        android.app.TimePickerDialog start = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        start.updateTime(hour, minute);
        start.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The duration dialog is an AlertDialog, recognised by its hour field rather than by type
        // alone.
        waitFor(() -> latestAlert() != null && latestAlert().findViewById(R.id.hourredittext) != null);
        androidx.appcompat.app.AlertDialog duration = latestAlert();
        ((EditText) duration.findViewById(R.id.hourredittext)).setText(String.valueOf(hours));
        ((EditText) duration.findViewById(R.id.minedittext)).setText("0");
        duration.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** A hotel V1 run by this account, with two locks. */
    private void hotel(String admin) {
        // Vendor row that makes the given account the hotel's admin; both locks point at it
        // through vendorID.
        JsonObject vendor = new JsonObject();
        vendor.addProperty("vendorID", "V1");
        vendor.addProperty("vendorname", "Sea View");
        vendor.addProperty("vadminid", admin);
        server.table("vendors").add(vendor);
        server.provisionLock("K1", "TAG1", "KEY1", "Room 1").addProperty("vendorID", "V1");
        server.provisionLock("K2", "TAG2", "KEY2", "Room 2").addProperty("vendorID", "V1");
    }

    private static RecyclerView listOf(Class<?> screen, int count) {
        // Waits until the active screen is an instance of the given class and is resumed, so its
        // view exists.
        waitFor(() -> screen.isInstance(MainSmartLockActivity.ActiveFragment) && MainSmartLockActivity.ActiveFragment.isResumed());
        RecyclerView list = MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.recyclerview);
        // The child count is checked as well as the adapter count, so rows are laid out and
        // getChildAt(i) returns a real row. A count of 0 therefore waits for an empty adapter and
        // no children.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() == count);
        return list;
    }

    /** Types into the text field of the latest dialog and presses OK. */
    private static void answer(String text) {
        // Waits until the alert is showing, because it may open only after the preceding click is
        // processed.
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        androidx.appcompat.app.AlertDialog dialog = latestAlert();
        // The field is found by a tree search because the dialog's own EditText id is not used
        // here.
        firstEditText((android.view.ViewGroup) dialog.getWindow().getDecorView()).setText(text);
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Depth-first search in child order: the first EditText found, at any depth, wins. Returns
     * null for a group with none.
     */
    private static EditText firstEditText(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) return (EditText) child;
            // Only ViewGroups are searched further; other views yield null and the loop moves on.
            EditText inChild = child instanceof android.view.ViewGroup ? firstEditText((android.view.ViewGroup) child) : null;
            if (inChild != null) return inChild;
        }
        return null;
    }

    @Test
    public void drawersHotelListsTheRoomsOfTheAdministeredHotel() {
        String bob = account("bob@mail.example", "pw");
        hotel(bob);
        // Group row marked as main for V1, owned by bob; the Rooms entry lists the hotel's locks.
        JsonObject main = new JsonObject();
        main.addProperty("id", "SG1");
        main.addProperty("GroupName", "Sea View");
        main.addProperty("VendorID", "V1");
        main.addProperty("VendorName", "Sea View");
        main.addProperty("UserID", bob);
        main.addProperty("ismain", true);
        server.table("groups").add(main);
        // A fresh start: no hotel screen was shown before (other tests leave the static set).
        Application.Hotlevendorid = "";
        signedIn(bob, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
        // Drawer item at position 7 opens a dialog, and its Rooms entry is clicked.
        openDrawerItem(activity, 7);
        java.util.ArrayList<View> rooms = new java.util.ArrayList<View>();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(rooms, "Rooms", View.FIND_VIEWS_WITH_TEXT);
        rooms.get(0).performClick();
        // Both locks seeded with vendorID V1 must be listed.
        listOf(HotelKlitronListFragment.class, 2);
    }

    @Test
    public void groupIsCreatedRenamedAndRemoved() {
        String bob = account("bob@mail.example", "pw");
        hotel(bob);
        signedIn(bob, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
        activity.showHotelGroups("V1");
        // No groups exist yet, so the list must be empty.
        listOf(HotelGroupsFragment.class, 0);
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.staffadd).performClick();
        RecyclerView locks = listOf(HotelKlitronListFragment.class, 2);
        // Only the second lock row (K2) is ticked before saving.
        locks.getChildAt(1).findViewById(R.id.mainlayout).performClick();
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.savebutton).performClick();
        latestPopup().findViewById(R.id.imageButtonSaveAndExit).performClick();
        // The group name is typed into the dialog that opens after save-and-exit.
        answer("First floor");
        waitFor(() -> server.table("hgroups").size() == 1);
        assertEquals("First floor", server.table("hgroups").get(0).get("gtGroupName").getAsString());
        assertEquals(1, server.table("hgroupklitrons").size());
        // Exactly one group-lock link, to K2, shows that only the ticked lock is stored.
        assertEquals("K2", server.table("hgroupklitrons").get(0).get("klitronid").getAsString());

        RecyclerView groups = listOf(HotelGroupsFragment.class, 1);
        // The adapter is kept so the rename can be checked by a new adapter instance replacing it.
        RecyclerView.Adapter<?> before = groups.getAdapter();
        groups.getChildAt(0).findViewById(R.id.mainlayout).performClick();
        latestPopup().findViewById(R.id.imageButtonrenamegroup).performClick();
        answer("Ground floor");
        waitFor(() -> "Ground floor".equals(server.table("hgroups").get(0).get("gtGroupName").getAsString()));
        // A different adapter with one row shows the list was rebuilt after the rename.
        waitFor(() -> groups.getAdapter() != before && groups.getChildCount() == 1);

        groups.getChildAt(0).findViewById(R.id.mainlayout).performClick();
        latestPopup().findViewById(R.id.imageButtonremovegroup).performClick();
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        // Removing asks for confirmation; the positive button confirms it.
        latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        listOf(HotelGroupsFragment.class, 0);
        // The list is checked empty first, so the server count is read after the removal.
        assertEquals(0, server.table("hgroups").size());
    }

    @Test
    public void staffAreAddedGivenLocksAndRemoved() {
        String bob = account("bob@mail.example", "pw");
        String anna = account("anna@mail.example", "pw");
        hotel(bob);
        signedIn(bob, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
        activity.showHotelStaff("V1", "", HotelPersonStaffFragment.TypeOfHotelStaffList.staffManagment);
        listOf(HotelPersonStaffFragment.class, 0);
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.staffadd).performClick();
        // Staff form: the e-mail picks the account and the title field is stored as the staff
        // row's name.
        android.app.AlertDialog form = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.editTextUEmail)).setText("anna@mail.example");
        ((EditText) form.findViewById(R.id.editTexttitle)).setText("Housekeeping");
        form.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> server.table("staff").size() == 1);
        // The staff row holds anna's account id, found from her e-mail.
        assertEquals(anna, server.table("staff").get(0).get("userid").getAsString());
        assertEquals("Housekeeping", server.table("staff").get(0).get("name").getAsString());

        listOf(HotelPersonStaffFragment.class, 1).getChildAt(0).findViewById(R.id.mainlayout).performClick();
        latestPopup().findViewById(R.id.imageButtonuserstafflist).performClick();
        // Ticks the first lock (K1) for the staff member and saves.
        listOf(HotelKlitronListFragment.class, 2).getChildAt(0).findViewById(R.id.mainlayout).performClick();
        MainSmartLockActivity.ActiveFragment.getView().findViewById(R.id.savebutton).performClick();
        waitFor(() -> server.table("staffaccess").size() == 1);
        assertEquals("K1", server.table("staffaccess").get(0).get("klitronid").getAsString());
        assertEquals(anna, server.table("staffaccess").get(0).get("userid").getAsString());
        // Back on the staff member's rooms, the stored room shows ticked.
        activity.showHotelStaff("V1", "", HotelPersonStaffFragment.TypeOfHotelStaffList.staffManagment);
        listOf(HotelPersonStaffFragment.class, 1).getChildAt(0).findViewById(R.id.mainlayout).performClick();
        latestPopup().findViewById(R.id.imageButtonuserstafflist).performClick();
        android.widget.ImageView check = listOf(HotelKlitronListFragment.class, 2).getChildAt(0).findViewById(R.id.checkImage);
        assertEquals(View.VISIBLE, check.getVisibility());
        // The tick is checked by the drawable resource the shadow records, not only by visibility.
        assertEquals(R.drawable.checkdet, Shadows.shadowOf(check.getDrawable()).getCreatedFromResId());

        activity.showHotelStaff("V1", "", HotelPersonStaffFragment.TypeOfHotelStaffList.staffManagment);
        listOf(HotelPersonStaffFragment.class, 1).getChildAt(0).findViewById(R.id.mainlayout).performClick();
        latestPopup().findViewById(R.id.imageButtonstaffdelete).performClick();
        waitFor(() -> latestAlert() != null && latestAlert().isShowing());
        // Confirms the delete; the empty list wait below comes before the server count is read.
        latestAlert().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        listOf(HotelPersonStaffFragment.class, 0);
        assertEquals(0, server.table("staff").size());
    }

    /** The guests screen of Bob's hotel, whose guest is Anna and whose first room is taken. */
    private MainSmartLockActivity guestsScreen() {
        String bob = account("bob@mail.example", "pw");
        hotel(bob);
        // Guest G1 belongs to V1 and is the guests screen's only row.
        JsonObject guest = new JsonObject();
        guest.addProperty("id", "G1");
        guest.addProperty("guestfullname", "Anna Papadopoulou");
        guest.addProperty("hotelmanagmentid", "V1");
        guest.addProperty("guestsize", 1);
        server.table("guests").add(guest);
        // Booking on K1 for another guest, spanning from 0 to a far future time, so any picked
        // nights overlap it and K1 shows as reserved. Its status is 2; the test expects new
        // bookings with 1.
        JsonObject taken = new JsonObject();
        taken.addProperty("id", "B0");
        taken.addProperty("klitronid", "K1");
        taken.addProperty("guestid", "G0");
        taken.addProperty("from", 0L);
        taken.addProperty("to", Long.MAX_VALUE / 2);
        taken.addProperty("status", 2);
        server.table("bookings").add(taken);
        signedIn(bob, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
        // The guest type of the lock-list call shows the guests screen.
        activity.showHotelKlitronListFragment("V1", HotelKlitronListFragment.TypeOfHotelList.guesttype);
        return activity;
    }

    /** Two nights from a day in the dates popup, then the rooms' status popup. */
    private static RecyclerView roomsForTwoNights() {
        // The dates popup comes once the cloud gave the hotel's time zones.
        waitFor(() -> latestPopup() != null && latestPopup().findViewById(R.id.calendarViewn) != null);
        View dates = latestPopup();
        ((EditText) dates.findViewById(R.id.editTextduration)).setText("2");
        ((com.applandeo.materialcalendarview.CalendarView) dates.findViewById(R.id.calendarViewn)).performDayClick(2027, 0, 10);
        // The dates popup is left through imageButtonCancel, after which the rooms' status popup,
        // marked by its guest name layout, opens.
        dates.findViewById(R.id.imageButtonCancel).performClick();
        waitFor(() -> latestPopup().findViewById(R.id.guestnamelayout) != null);
        RecyclerView rooms = latestPopup().findViewById(R.id.recyclerview);
        // Both rooms must be laid out before their rows are read.
        waitFor(() -> rooms.getChildCount() == 2);
        return rooms;
    }

    @Test
    public void freeRoomIsBookedAndTakenRoomShowsReserved() {
        MainSmartLockActivity activity = guestsScreen();
        listOf(HotelGuestFragment.class, 1).getChildAt(0).findViewById(R.id.mainlayout).performClick();
        // Opens the guest's bookings popup, whose Add button starts the date and room pick.
        latestPopup().findViewById(R.id.imageButtonuserstafflist).performClick();
        waitFor(() -> latestPopup().findViewById(R.id.bookingslist) != null);
        latestPopup().findViewById(R.id.imageButtonAdd).performClick();
        RecyclerView rooms = roomsForTwoNights();
        // Row 0 is K1, taken by the seeded booking, and row 1 is K2, which is free.
        assertEquals(R.drawable.reserved, Shadows.shadowOf(((android.widget.ImageView) rooms.getChildAt(0).findViewById(R.id.checkImage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.avaliable, Shadows.shadowOf(((android.widget.ImageView) rooms.getChildAt(1).findViewById(R.id.checkImage)).getDrawable()).getCreatedFromResId());
        rooms.getChildAt(0).findViewById(R.id.mainlayout).performClick();
        // Clicking a reserved room leaves the same rooms list showing; nothing moves on.
        assertEquals(rooms, latestPopup().findViewById(R.id.recyclerview));

        rooms.getChildAt(1).findViewById(R.id.mainlayout).performClick();
        latestPopup().findViewById(R.id.imageButtonYes).performClick();
        // A second booking row beside the seeded one; index 1 is the new one.
        waitFor(() -> server.table("bookings").size() == 2);
        JsonObject booking = server.table("bookings").get(1);
        assertEquals("K2", booking.get("klitronid").getAsString());
        assertEquals("G1", booking.get("guestid").getAsString());
        assertEquals(1, booking.get("status").getAsInt());
        // The guest's card counts the booking and its two nights.
        activity.showHotelKlitronListFragment("V1", HotelKlitronListFragment.TypeOfHotelList.guesttype);
        View card = listOf(HotelGuestFragment.class, 1).getChildAt(0);
        assertEquals("1", ((android.widget.TextView) card.findViewById(R.id.textViewBookingcount)).getText().toString());
        // The card shows 1 booking and its 2 nights, matching the duration typed.
        assertEquals("2", ((android.widget.TextView) card.findViewById(R.id.textViewBookingdates)).getText().toString());
    }

    @Test
    public void freeRoomFoundOnTheGuestsScreenStaysInItsPanelTillAddBooksIt() {
        // West of UTC, the room is found from the day picked.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("America/New_York"));
        // The default zone is set before the app starts, so every date the app formats uses it.
        guestsScreen();
        RecyclerView guests = listOf(HotelGuestFragment.class, 1);
        androidx.fragment.app.Fragment screen = MainSmartLockActivity.ActiveFragment;
        // Finding a room from the guests screen goes through the same dates and status popups.
        screen.getView().findViewById(R.id.findavalroomfab).performClick();
        roomsForTwoNights().getChildAt(1).findViewById(R.id.mainlayout).performClick();
        waitFor(() -> screen.getView().findViewById(R.id.viewBookinBuffer).getVisibility() == View.VISIBLE);
        assertEquals(screen, MainSmartLockActivity.ActiveFragment);
        assertEquals("Room 2", ((android.widget.TextView) screen.getView().findViewById(R.id.textViewDoorName)).getText().toString());
        // The from-date shows the day that was clicked, so the western default zone must not shift
        // it to the day before.
        assertEquals("10-Jan-2027", ((android.widget.TextView) screen.getView().findViewById(R.id.textViewFromDate)).getText().toString());

        guests.getChildAt(0).findViewById(R.id.mainlayout).performClick();
        latestPopup().findViewById(R.id.imageButtonuserstafflist).performClick();
        waitFor(() -> latestPopup().findViewById(R.id.bookingslist) != null);
        latestPopup().findViewById(R.id.imageButtonAdd).performClick();
        // With a room buffered, Add goes straight to the Yes confirmation, and no dates popup is
        // answered.
        latestPopup().findViewById(R.id.imageButtonYes).performClick();
        waitFor(() -> server.table("bookings").size() == 2);
        assertEquals("K2", server.table("bookings").get(1).get("klitronid").getAsString());
        assertEquals("G1", server.table("bookings").get(1).get("guestid").getAsString());
        // The room is used: its panel goes.
        waitFor(() -> screen.getView().findViewById(R.id.viewBookinBuffer).getVisibility() == View.GONE);
    }

    @Test
    public void timeZoneIsAddedAndChanged() {
        // No hotel() here: the time zone screen is opened for V1 with no vendor or locks seeded.
        String bob = account("bob@mail.example", "pw");
        signedIn(bob, "bob@mail.example", "pw");
        MainSmartLockActivity activity = startApp();
        waitFor(() -> Application.isLogined() && !Application.getInstance().isSyncKlitronsing());
        activity.showHotelTimeZones("V1");
        waitFor(() -> MainSmartLockActivity.ActiveFragment instanceof HotelTimeZonesFragment && MainSmartLockActivity.ActiveFragment.isResumed());
        HotelTimeZonesFragment zones = (HotelTimeZonesFragment) MainSmartLockActivity.ActiveFragment;
        zones.getView().findViewById(R.id.timezoneadd).performClick();
        // Start 14:30 and 22 typed in the hour field; the stored row keeps fromhour 14 and tohour
        // 22.
        timeZoneDialogs(activity, 14, 30, 22);
        waitFor(() -> server.table("timezones").size() == 1);
        JsonObject zone = server.table("timezones").get(0);
        assertEquals(14, zone.get("fromhour").getAsInt());
        assertEquals(22, zone.get("tohour").getAsInt());

        RecyclerView list = zones.getView().findViewById(R.id.recyclerview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // Clicking the row reopens the same two dialogs to edit it.
        list.getChildAt(0).findViewById(R.id.mainlayout).performClick();
        timeZoneDialogs(activity, 15, 0, 20);
        waitFor(() -> server.table("timezones").get(0).get("fromhour").getAsInt() == 15);
        // The edit updates the one row instead of adding a second.
        assertEquals(1, server.table("timezones").size());
        assertEquals(20, server.table("timezones").get(0).get("tohour").getAsInt());
    }

    @Test
    public void guestIsAddedFoundByNameAndPaged() {
        String bob = account("bob@mail.example", "pw");
        // Eleven guests for V1, one more than the first page shows.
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
        // The first page holds 10 of the 11 guests.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);

        guests.getView().findViewById(R.id.staffadd).performClick();
        View form = latestPopup();
        ((EditText) form.findViewById(R.id.editTextfullname)).setText("Anna");
        ((EditText) form.findViewById(R.id.editTextlname)).setText("Papadopoulou");
        ((EditText) form.findViewById(R.id.editTextemail)).setText("anna@mail.example");
        form.findViewById(R.id.imageButtonYes).performClick();
        waitFor(() -> server.table("guests").size() == 12);
        // The new guest is the twelfth row, index 11, stored with first and last name joined by a
        // space.
        assertEquals("Anna Papadopoulou", server.table("guests").get(11).get("guestfullname").getAsString());

        guests.getView().findViewById(R.id.guestfind).performClick();
        View find = latestPopup();
        ((EditText) find.findViewById(R.id.editTextfullname)).setText("papado");
        find.findViewById(R.id.imageButtonYes).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 1);

        guests.getView().findViewById(R.id.guestclearfind).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 10);
        guests.getView().findViewById(R.id.guestnext).performClick();
        // Clearing the search returns to page one with 10 rows. Of the 12 guests, the next page
        // holds the last 2.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
    }
}
