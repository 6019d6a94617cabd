/*
 * Holds one group as read from a flat server JSON row: its name and ids, the group admin, and the
 * vendor with that vendor's own admin. loadbyJsonObject fills the object in place, and isLock then
 * compares the group admin's id with the vendor admin's id.
 */
package com.welbelix.klitron.classes;

import com.google.gson.JsonObject;
import com.welbelix.klitron.database.LatchListItem;
import com.welbelix.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class HotelGroup {
    public String name = "";
    public String cloudid = "";
    public String superuserid = "";
    public List<LatchListItem> litrons = null;
    public int maingroup = 0;

    public HotelVendor hotelVendor;
    public UserInfo adminInfo;

    /**
     * Creates the nested vendor, admin and item list up front, so loadbyJsonObject and the getters
     * can write into them without null checks.
     */
    public HotelGroup() {
        hotelVendor = new HotelVendor();
        adminInfo = new UserInfo();
        litrons = new ArrayList<LatchListItem>();
    }

    public UserInfo getAdminInfo() {
        return adminInfo;
    }

    public String getAdminID() {
        return adminInfo.cloudID;
    }

    /**
     * Joins first name, last name and email with single spaces, so three non-empty parts give two
     * spaces.
     */
    public String getAdminFullname() {
        return adminInfo.Fname + " " + adminInfo.Lname + " " + adminInfo.email;
    }

    public boolean loadbyJsonObject(JsonObject oneobject) {
        try {

            superuserid = Utils.getFieldStr(oneobject, "stid");
            cloudid = Utils.getFieldStr(oneobject, "gcloudid");
            // adminInfo.cloudID is assigned from "userid", then "vadminid", then "atid"; only the
            // "atid" value remains when the method ends.
            adminInfo.cloudID = Utils.getFieldStr(oneobject, "userid");
            hotelVendor.cloudid = Utils.getFieldStr(oneobject, "vendorID");
            hotelVendor.name = Utils.getFieldStr(oneobject, "vendorname");
            hotelVendor.vtype = Utils.getFieldInt(oneobject, "vtype");
            adminInfo.cloudID = Utils.getFieldStr(oneobject, "vadminid");
            name = Utils.getFieldStr(oneobject, "gtGroupName");
            adminInfo.email = Utils.getFieldStr(oneobject, "atemail");
            adminInfo.cloudID = Utils.getFieldStr(oneobject, "atid");
            adminInfo.Fname = Utils.getFieldStr(oneobject, "atfname");
            adminInfo.Lname = Utils.getFieldStr(oneobject, "atlname");
            adminInfo.nickname = Utils.getFieldStr(oneobject, "atnickname");
            hotelVendor.admininfo.email = Utils.getFieldStr(oneobject, "vatemail");
            hotelVendor.admininfo.cloudID = Utils.getFieldStr(oneobject, "vatid");
            hotelVendor.admininfo.Lname = Utils.getFieldStr(oneobject, "vatlname");
            hotelVendor.admininfo.Fname = Utils.getFieldStr(oneobject, "vatfname");
            maingroup = Utils.getFieldInt(oneobject, "maingroup");


            // Returns false if any read throws, and fields assigned before the failure keep their
            // new values.
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public Boolean isLock() {
        // True when the group admin's id, taken from "atid", equals the vendor admin's id, taken
        // from "vatid".
        if (adminInfo.cloudID.equals(hotelVendor.admininfo.cloudID)) {
            return true;
        } else {
            return false;
        }
    }

    public String getFullName() {
        return name;
    }
}
