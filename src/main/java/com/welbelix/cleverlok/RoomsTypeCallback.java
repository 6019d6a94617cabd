/*
 * Dialog button callback that closes its dialog and opens the hotel Klitron list for the stored
 * vendor id in rooms-type mode.
 */
package com.welbelix.cleverlok;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

class RoomsTypeCallback implements PrettyDialogCallback {
    final MainSmartLockActivity activity;
    final PrettyDialog dialog;
    final String Vendorid;

    RoomsTypeCallback(MainSmartLockActivity activity, PrettyDialog dialog, String Vendor_key) {
        this.activity = activity;
        this.dialog = dialog;
        Vendorid = Vendor_key;
    }

    @Override
    public void onClick() {
        dialog.dismiss();
        // GuestTypeCallback opens the same list; only the list type passed here differs.
        activity.showHotelKlitronListFragment(Vendorid, HotelKlitronListFragment.TypeOfHotelList.roomstype);
    }
}
