/*
 * Compile-time flags selecting the ZXing scanner instead of ZBar.
 */
package com.welbelix.cleverlok;

public class Settings {
    public static final boolean USE_ZBAR_SCANNER = false;
    public static final boolean USE_ZXING_SCANNER = true;
}
