package com.welbelix.cleverlok;

/**
 * A drawer entry: its icon and its name.
 */
public class ObjectDrawerItem {

    public int icon;
    public String name;

    public ObjectDrawerItem(int icon, String name) {
        this.icon = icon;
        this.name = name;
    }
}
