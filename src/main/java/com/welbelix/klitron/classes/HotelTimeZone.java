/*
 * Holds a named time window for a vendor as a start hour and minute plus a length in hours and
 * minutes. The constructor sets a default window that starts at 08:00 and lasts 24 hours.
 * loadbyJsonObject replaces every field from a server row, where the "tohour" and "tomin" keys
 * feed the length.
 */
package com.welbelix.klitron.classes;

import com.google.gson.JsonObject;
import com.welbelix.utils.Utils;

public class HotelTimeZone {
    public String cloudid;
    public String vendorid;
    public String name;
    public int fromhour;
    public int frommin;
    public boolean byVendor;
    private int durationhour;
    private int durationmin;

    public HotelTimeZone(String ownervendorid) {
        cloudid = "";
        vendorid = "";
        name = "";
        // vendorid is set to "" above and then replaced here, so the owner id is the value that
        // remains.
        this.vendorid = ownervendorid;
        fromhour = 8;
        frommin = 0;
        durationhour = 24;
        durationmin = 0;
    }

    public boolean loadbyJsonObject(JsonObject theobject) {
        try {
            cloudid = Utils.getFieldStr(theobject, "id");
            name = Utils.getFieldStr(theobject, "name");
            fromhour = Utils.getFieldInt(theobject, "fromhour");
            frommin = Utils.getFieldInt(theobject, "frommin");
            durationhour = Utils.getFieldInt(theobject, "tohour");
            durationmin = Utils.getFieldInt(theobject, "tomin");
            vendorid = Utils.getFieldStr(theobject, "vendorid");
            byVendor = (Utils.getFieldInt(theobject, "byVendor") == 1);
            return true;
        } catch (Exception e) {
            return false;
        }

    }

    public String getName() {
        if (name == null || name.length() <= 0) {
            // Shown in place of a null or empty name.
            return "From ???? ";
        }
        return name;
    }

    public int tohour() {
        // Both branches return durationhour, so byVendor does not change the result.
        if (byVendor)
            return durationhour;
        else
            return durationhour;
    }

    public int tomin() {
        if (byVendor)
            return durationmin;
        else
            return durationmin;
    }

    public int durationhour() {
        return durationhour;
    }

    public int durationmin() {
        return durationmin;
    }

    public void setdurationhour(int value) {
        durationhour = value;
    }

    public void setdurationmin(int value) {
        durationmin = value;
    }

}
