/*
 * Shows a system time dialog that starts at the hour and minute stored by setTime and forwards the
 * picked time to the listener from setOnTimeSetListener. setTime must run before the dialog is
 * created, otherwise the dialog opens at 00:00. The 12- or 24-hour display follows the device
 * setting.
 */
package com.welbelix.cleverlok;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

/**
 * Time dialog that opens at the time given to setTime and passes the chosen time to its listener.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    /**
     * This class calls only onTimeSet; it never calls onTimeGetHours or onTimeGetMinutes.
     */
    public interface OnTimePickerFragmentListener {
        void onTimeSet(TimePicker view, int hourOfDay, int minute);

        int onTimeGetHours(int id);

        int onTimeGetMinutes(int id);
    }

    private int hour, minute;
    private OnTimePickerFragmentListener listener;

    public void setTime(int hourOfDay, int minute) {
        this.hour = hourOfDay;
        this.minute = minute;
    }

    public void setOnTimeSetListener(OnTimePickerFragmentListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // With no listener set, the picked time is dropped.
        if (listener != null) {
            listener.onTimeSet(view, hourOfDay, minute);
        }
    }
}
