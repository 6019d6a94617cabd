/*
 * Stand-in for the material date range picker library (not served by any registry): a time
 * picker dialog that hands back the time chosen and the end time it was given.
 */
package com.borax12.materialdaterangepicker.time;

public class RadialPickerLayout {
}
