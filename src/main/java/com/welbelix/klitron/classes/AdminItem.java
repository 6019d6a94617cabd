package com.welbelix.klitron.classes;

/**
 * A lock that the signed-in account administers.
 */
public class AdminItem {

    public klitronInstalledext klitron;
}
