/*
 * Stores whatever title goes through setTitle and restores it after each date change, whatever the
 * base dialog's onDateChanged does to the title.
 */
package com.welbelix.lib;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A date picker dialog that keeps its title when the date changes.
 */
public class KlitronDatePickerDialog extends DatePickerDialog {

    private CharSequence title;

    public KlitronDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth, String title) {
        super(context, listener, year, month, dayOfMonth);
        // Goes through the override so the field is filled before any date change happens.
        setTitle(title);
    }

    @Override
    public void setTitle(CharSequence title) {
        this.title = title;
        super.setTitle(title);
    }

    @Override
    public void onDateChanged(android.widget.DatePicker view, int year, int month, int dayOfMonth) {
        super.onDateChanged(view, year, month, dayOfMonth);
        super.setTitle(title);
    }
}
