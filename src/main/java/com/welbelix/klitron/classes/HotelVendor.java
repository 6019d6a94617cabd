/*
 * Holds a vendor's id, name, type, admin user and groups; the constructor creates the admin and an
 * empty group list, so neither starts null.
 */
package com.welbelix.klitron.classes;

import java.util.ArrayList;
import java.util.List;

public class HotelVendor {
    public String cloudid = "";
    public String name = "";
    public int vtype = 0;
    public UserInfo admininfo = null;
    public List<HotelGroup> groups;

    public HotelVendor() {
        admininfo = new UserInfo();
        groups = new ArrayList<HotelGroup>();
    }
}
