/*
 * Dialog button callback that closes the calling dialog and opens a second "Hotel / Tools"
 * PrettyDialog. That dialog's buttons each dismiss it and then open a hotel screen for the stored
 * vendor id: staff settings, groups, staff management or time zones. Cancel only closes it.
 */
package com.welbelix.cleverlok;

import libs.mjn.prettydialog.PrettyDialog;
import libs.mjn.prettydialog.PrettyDialogCallback;

class HotelToolsCallback implements PrettyDialogCallback {
    final MainSmartLockActivity activity;
    final PrettyDialog pDialog;
    final String Vendorid;

    HotelToolsCallback(MainSmartLockActivity activity, PrettyDialog pDialog, String Vendor_key) {
        this.activity = activity;
        this.pDialog = pDialog;
        Vendorid = Vendor_key;
    }

    @Override
    public void onClick() {
        // The calling dialog is closed first, so only the new tools dialog stays on screen.
        pDialog.dismiss();
        // The new dialog is built on the activity returned by MainSmartLockActivity.getInstance(),
        // not on the stored activity field. Its buttons capture this local variable so that each
        // one can dismiss it.
        final PrettyDialog dialog = new PrettyDialog(MainSmartLockActivity.getInstance());
        dialog.setTitle("Hotel")
                .setMessage("Tools")
                .setIcon(R.drawable.hotelsimple,
                        R.color.white,
                        new PrettyDialogCallback() {
                            // A tap on the header icon does nothing.
                            @Override
                            public void onClick() {
                            }
                        })
                .addButton("Users (staff)",
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_green,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                // Each button dismisses the tools dialog before it navigates, so
                                // the dialog does not stay over the next screen.
                                dialog.dismiss();
                                // The "Users (staff)" and "Staff" buttons call the same
                                // showHotelStaff with an empty second argument. They differ only
                                // in the list type: staffSettings here, staffManagment for
                                // "Staff".
                                MainSmartLockActivity.getInstance().showHotelStaff(Vendorid, "", HotelPersonStaffFragment.TypeOfHotelStaffList.staffSettings);
                            }
                        })
                .addButton("Groups",
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_green,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                // Unlike the other buttons, this one navigates through the stored
                                // activity rather than getInstance().
                                activity.showHotelGroups(Vendorid);
                            }
                        })
                .addButton("Staff",
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_blue,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                MainSmartLockActivity.getInstance().showHotelStaff(Vendorid, "", HotelPersonStaffFragment.TypeOfHotelStaffList.staffManagment);
                            }
                        })
                .addButton("Time Zones",R.color.pdlg_color_white, R.color.pdlg_color_blue,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                                MainSmartLockActivity.getInstance().showHotelTimeZones(Vendorid);
                            }
                        })
                .addButton(activity.getString(R.string.cancel),
                        R.color.pdlg_color_white,
                        R.color.pdlg_color_red,
                        new PrettyDialogCallback() {
                            @Override
                            public void onClick() {
                                dialog.dismiss();
                            }
                        }
                )
                .show();
    }
}
