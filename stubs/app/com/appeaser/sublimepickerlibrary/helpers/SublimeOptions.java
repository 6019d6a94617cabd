/*
 * Stand-in for the SublimePicker library (not served by any registry): the types that the
 * limit screens name.
 */
package com.appeaser.sublimepickerlibrary.helpers;

import com.appeaser.sublimepickerlibrary.recurrencepicker.SublimeRecurrencePicker;

/** Which pickers to show, and the recurrence they start with. */
public class SublimeOptions {

    public enum Picker { DATE_PICKER, TIME_PICKER, REPEAT_OPTION_PICKER }

    private Picker picker = Picker.DATE_PICKER;
    private int displayOptions;
    private SublimeRecurrencePicker.RecurrenceOption recurrenceOption = SublimeRecurrencePicker.RecurrenceOption.DOES_NOT_REPEAT;
    private String recurrenceRule;

    public SublimeOptions setPickerToShow(Picker picker) {
        this.picker = picker;
        return this;
    }

    public SublimeOptions setDisplayOptions(int displayOptions) {
        this.displayOptions = displayOptions;
        return this;
    }

    public SublimeOptions setRecurrenceParams(SublimeRecurrencePicker.RecurrenceOption option, String rule) {
        recurrenceOption = option;
        recurrenceRule = rule;
        return this;
    }
}
