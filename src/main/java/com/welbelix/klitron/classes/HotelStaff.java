/*
 * Represents one staff member of a vendor: the user's details, a working-hours time zone and admin
 * flags. loadbyJsonObject reads each key only when it is present and not JSON null, and otherwise
 * writes a default, so each field it reaches ends in a known state. The user's name, email and id
 * live in the nested UserInfo, which the getters read.
 */
package com.welbelix.klitron.classes;

import com.google.gson.JsonObject;
import com.welbelix.utils.Utils;

public class HotelStaff {
    public String cloudid;
    public String userid;
    public String vendorid;
    public String timezoneid;
    public String name;
    public int commanddelete;
    /**
     * Starts false and is not touched by loadbyJsonObject.
     */
    public boolean selected;
    public HotelTimeZone hotelTimeZone;
    public boolean isassignasgroupadmin;
    public boolean isVendoradmin;
    public UserInfo userInfo;

    /**
     * ownervendorid is handed to the HotelTimeZone, so the nested time zone starts with that
     * vendor id and its default hours.
     */
    public HotelStaff(String ownervendorid) {
        cloudid = "";
        userid = "";
        vendorid = "";
        timezoneid = "";
        name = "";
        commanddelete = 0;
        selected = false;

        isassignasgroupadmin = false;
        isVendoradmin = false;

        userInfo = new UserInfo();
        hotelTimeZone = new HotelTimeZone(ownervendorid);
    }

    public boolean loadbyJsonObject(JsonObject theobject) {
        try {
            if (theobject.has("staffid") && !theobject.get("staffid").isJsonNull() ) {
                cloudid = theobject.get("staffid").getAsString();
            } else
                cloudid = "";

            // userid is copied into both userid and userInfo.cloudID, which getUserID returns.
            // When the key is absent, only userid is reset and userInfo.cloudID keeps its earlier
            // value.
            if (theobject.has("userid") && !theobject.get("userid").isJsonNull() ) {
                userid = theobject.get("userid").getAsString();
                userInfo.cloudID = theobject.get("userid").getAsString();
            } else
                userid = "";

            if (theobject.has("vendorID") && !theobject.get("vendorID").isJsonNull() ) {
                vendorid = theobject.get("vendorID").getAsString();
            } else
                vendorid = "";

            if (theobject.has("name") && !theobject.get("name").isJsonNull() ) {
                name = theobject.get("name").getAsString();
            } else
                name = "";

            if (theobject.has("timezoneid") && !theobject.get("timezoneid").isJsonNull() ) {
                timezoneid = theobject.get("timezoneid").getAsString();
            } else
                timezoneid = "";

            // A true "__deleted" flag becomes commanddelete 1, and false or absent gives 0.
            // getAsBoolean throws on a value it cannot read as a boolean, which makes the method
            // return false.
            if (theobject.has("__deleted") && !theobject.get("__deleted").isJsonNull() ) {
                if (theobject.get("__deleted").getAsBoolean())
                    commanddelete = 1;
                else
                    commanddelete = 0;
            } else
                commanddelete = 0;

            if (theobject.has("email") && !theobject.get("email").isJsonNull() ) {
                userInfo.email = theobject.get("email").getAsString();
            } else
                userInfo.email = "";

            if (theobject.has("fname") && !theobject.get("fname").isJsonNull() ) {
                userInfo.Fname = theobject.get("fname").getAsString();
            } else
                userInfo.Fname = "";

            if (theobject.has("lname") && !theobject.get("lname").isJsonNull() ) {
                userInfo.Lname = theobject.get("lname").getAsString();
            } else
                userInfo.Lname = "";

            if (theobject.has("nickname") && !theobject.get("nickname").isJsonNull() ) {
                userInfo.nickname = theobject.get("nickname").getAsString();
            } else
                userInfo.nickname = "";

            if (theobject.has("activated") && !theobject.get("activated").isJsonNull() ) {
                userInfo.activated = theobject.get("activated").getAsInt();
            } else
                userInfo.activated = 0;

            if (theobject.has("fromhour") && !theobject.get("fromhour").isJsonNull() ) {
                hotelTimeZone.fromhour = theobject.get("fromhour").getAsInt();
            } else
                hotelTimeZone.fromhour = 0;

            if (theobject.has("frommin") && !theobject.get("frommin").isJsonNull() ) {
                hotelTimeZone.frommin = theobject.get("frommin").getAsInt();
            } else
                hotelTimeZone.frommin = 0;

            // "tohour" and "tomin" are stored through the duration setters, so
            // HotelTimeZone.durationhour() and tohour() both return the "tohour" value.
            if (theobject.has("tohour") && !theobject.get("tohour").isJsonNull() ) {
                hotelTimeZone.setdurationhour( theobject.get("tohour").getAsInt());
            } else
                hotelTimeZone.setdurationhour(0);

            if (theobject.has("tomin") && !theobject.get("tomin").isJsonNull() ) {
                hotelTimeZone.setdurationmin( theobject.get("tomin").getAsInt());
            } else
                hotelTimeZone.setdurationmin(0);

            // Any non-empty "stid" string marks the staff member as group admin; an empty string
            // or a missing key clears the flag.
            if (theobject.has("stid") && !theobject.get("stid").isJsonNull() ) {
                if  (theobject.get("stid").getAsString().length() > 0)
                    isassignasgroupadmin = true;
                else
                    isassignasgroupadmin = false;
            } else
                isassignasgroupadmin = false;

            if (theobject.has("isVendoradmin") && !theobject.get("isVendoradmin").isJsonNull()) {
                // Only the integer 1 counts as vendor admin; any other number gives false.
                isVendoradmin = (Utils.getFieldInt(theobject, "isVendoradmin") == 1);
            }else
                isVendoradmin = false;

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public String getFullName() {
        return userInfo.getFullName();
    }

    public String getUserEmail() {
        return userInfo.email;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public String getUserID() {
        return userInfo.cloudID;
    }

}
