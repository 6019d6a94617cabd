/*
 * Stand-in for the Material Calendar View library (not served by any registry): a month calendar
 * whose tapped day comes back as an EventDay.
 */
package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

public interface OnDayClickListener {
    void onDayClick(EventDay eventDay);
}
