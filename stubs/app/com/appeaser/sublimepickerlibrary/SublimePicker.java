/*
 * Stand-in for the SublimePicker library (not served by any registry): the types that the
 * limit screens name.
 */
package com.appeaser.sublimepickerlibrary;

public class SublimePicker {
}
