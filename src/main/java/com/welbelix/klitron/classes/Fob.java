package com.welbelix.klitron.classes;

/**
 * A key fob of a lock: its user and battery.
 */
public class Fob {

    public double battery;
    public String uname;

    public String getUserName() {
        return uname == null ? "" : uname;
    }
}
