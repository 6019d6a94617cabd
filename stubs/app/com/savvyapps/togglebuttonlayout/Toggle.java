/*
 * Stand-in for the toggle button layout library (not served by any registry): a row of toggles,
 * each known by its id, that reports every change to its listener.
 */
package com.savvyapps.togglebuttonlayout;

public class Toggle {

    private final int id;

    public Toggle(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
