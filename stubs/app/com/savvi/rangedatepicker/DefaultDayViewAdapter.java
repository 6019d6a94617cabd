/*
 * Stand-in for the range date picker library (not served by any registry): a month calendar on
 * which a first tap picks a day and a second tap stretches the selection into a range.
 */
package com.savvi.rangedatepicker;

public class DefaultDayViewAdapter {
}
