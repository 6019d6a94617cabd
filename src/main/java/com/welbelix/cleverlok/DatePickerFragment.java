/*
 * Dialog fragment that opens a date picker at today's date and forwards the chosen date to a
 * listener set with setOnDaySetListener. The month comes from Calendar and is zero-based, and the
 * picker passes it on unchanged.
 */
package com.welbelix.cleverlok;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class DatePickerFragment extends  DialogFragment implements DatePickerDialog.OnDateSetListener
{

    private DatePickerDialog datePickerDialog;

    DatePickerDialog.OnDateSetListener listener = null;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // The dialog is built on the MainSmartLockActivity instance, not the fragment's own
        // context, with this fragment as its date listener.
        datePickerDialog =  new DatePickerDialog(MainSmartLockActivity.getInstance(),this, year, month, day);
        return datePickerDialog;
    }
    public void setDate(int year, int month, int day)
    {
    }

    public void setOnDaySetListener(DatePickerDialog.OnDateSetListener l)
    {
        listener = l;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // Without a listener the chosen date goes nowhere; otherwise year, zero-based month and
        // day are passed through as received.
        if (listener != null)
            listener.onDateSet(view, year, month, day);
    }

}
