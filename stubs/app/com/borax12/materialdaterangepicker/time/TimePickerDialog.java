/*
 * Stand-in for the material date range picker library (not served by any registry): a time
 * picker dialog that hands back the time chosen and the end time it was given.
 */
package com.borax12.materialdaterangepicker.time;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class TimePickerDialog extends DialogFragment {

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute, int hourOfDayEnd, int minuteEnd);
    }

    private OnTimeSetListener listener;
    private DialogInterface.OnCancelListener cancelListener;
    private int hour, minute, endHour, endMinute;
    private boolean is24Hour;

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.listener = listener;
        dialog.hour = hourOfDay;
        dialog.minute = minute;
        dialog.endHour = hourOfDay;
        dialog.endMinute = minute;
        dialog.is24Hour = is24HourMode;
        return dialog;
    }

    public void setEndTime(int hourOfDay, int minute) {
        endHour = hourOfDay;
        endMinute = minute;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // This stub shows a single platform time picker and hands back a null view and the given
        // end time unchanged, whereas the library lets the user pick the end time.
        return new android.app.TimePickerDialog(getActivity(),
                (view, hourOfDay, minuteOfHour) -> listener.onTimeSet(null, hourOfDay, minuteOfHour, endHour, endMinute),
                hour, minute, is24Hour);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (cancelListener != null) {
            cancelListener.onCancel(dialog);
        }
    }
}
