/*
 * Stand-in for the Material Calendar View library (not served by any registry): a month calendar
 * whose tapped day comes back as an EventDay.
 */
package com.applandeo.materialcalendarview;

import java.util.Calendar;

public class EventDay {

    private final Calendar calendar;
    private final int imageResource;

    public EventDay(Calendar calendar) {
        this(calendar, 0);
    }

    public EventDay(Calendar calendar, int imageResource) {
        this.calendar = calendar;
        this.imageResource = imageResource;
    }

    public Calendar getCalendar() {
        return calendar;
    }
}
