/*
 * Shared static on/off flags, both starting false.
 */
package com.welbelix.utils;

public class SettingsKlitron {
    public static Boolean UseMap = false;
    public static Boolean UseNFC = false;
}
