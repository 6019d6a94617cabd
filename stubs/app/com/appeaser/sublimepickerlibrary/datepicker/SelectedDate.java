/*
 * Stand-in for the SublimePicker library (not served by any registry): the date or date range
 * that the picker hands back.
 */
package com.appeaser.sublimepickerlibrary.datepicker;

public class SelectedDate {
}
