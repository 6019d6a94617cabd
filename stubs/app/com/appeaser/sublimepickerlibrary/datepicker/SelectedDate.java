/*
 * Stand-in for the SublimePicker library (not served by any registry): the types that the
 * limit screens name.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

/** A day, or a range from the first day to the second. */
public class SelectedDate {

    public enum Type { SINGLE, RANGE }

    private final Calendar first;
    private final Calendar second;

    public SelectedDate(Calendar first, Calendar second) {
        this.first = first;
        this.second = second;
    }

    public Calendar getFirstDate() {
        return first;
    }

    public Calendar getSecondDate() {
        return second;
    }

    public Calendar getStartDate() {
        return first.before(second) ? first : second;
    }

    public Calendar getEndDate() {
        return first.before(second) ? second : first;
    }

    public Type getType() {
        return first.equals(second) ? Type.SINGLE : Type.RANGE;
    }
}
