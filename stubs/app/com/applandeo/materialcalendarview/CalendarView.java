/*
 * Stand-in for the Material Calendar View library (not served by any registry): a month calendar
 * whose tapped day comes back as an EventDay.
 */
package com.applandeo.materialcalendarview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CalendarView extends FrameLayout {

    private final android.widget.CalendarView month;
    private List<EventDay> events = new ArrayList<EventDay>();
    private OnDayClickListener listener;

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        month = new android.widget.CalendarView(context);
        addView(month);
    }

    public void setEvents(List<EventDay> events) {
        this.events = events;
    }

    public void setOnDayClickListener(final OnDayClickListener listener) {
        this.listener = listener;
        month.setOnDateChangeListener((view, year, monthOfYear, dayOfMonth) -> performDayClick(year, monthOfYear, dayOfMonth));
    }

    /** A tap on the day. */
    public void performDayClick(int year, int monthOfYear, int dayOfMonth) {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(year, monthOfYear, dayOfMonth);
        if (listener != null) {
            listener.onDayClick(new EventDay(day));
        }
    }
}
