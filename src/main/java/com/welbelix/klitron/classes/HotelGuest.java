/*
 * Models one guest row from a server list: contact details, booking counters and a paging row
 * number. loadbyJsonObject fills the fields and returns the list-wide guest count carried in each
 * row, which HotelGuests uses for paging. getFullName builds a display name and falls back to the
 * server's full name.
 */
package com.welbelix.klitron.classes;

import com.google.gson.JsonObject;
import com.welbelix.utils.Utils;

public class HotelGuest {
    /**
     * Position of this row in the server's result; HotelGuests.getLastRow uses it to decide
     * whether more pages remain.
     */
    public int rownum = 0;
    public String guestid = "";
    public String guestaccountid = "";
    public String fname = "";
    public String lname = "";
    public int registrationphase = 0;
    public int activated = 0;
    public String createdDate = "";
    public int numofbooking = 0;
    public int sumofbookingduration = 0;
    public String tel1 = "";
    public String tel2 = "";
    public String address = "";
    public String city = "";
    public String state = "";
    public String zip = "";
    public String hotelmanagmentid = "";
    public String countryid = "";
    public String country = "";
    public String guestfullname;
    public String guestemail;

    public HotelGuest() {
    }

    public int loadbyJsonObject(JsonObject oneobject) {
        try {

            rownum = Utils.getFieldInt(oneobject, "rownum");
            activated = Utils.getFieldInt(oneobject, "activated");
            numofbooking = Utils.getFieldInt(oneobject, "numofbooking");
            sumofbookingduration = Utils.getFieldInt(oneobject, "sumofbookingduration");
            registrationphase = Utils.getFieldInt(oneobject, "registrationphase");

            guestfullname = Utils.getFieldStr(oneobject, "guestfullname");
            guestid = Utils.getFieldStr(oneobject, "id");
            guestaccountid = Utils.getFieldStr(oneobject, "guestaccountid");
            fname = Utils.getFieldStr(oneobject, "fname");
            lname = Utils.getFieldStr(oneobject, "lname");
            // When no last name arrives, the combined full name is moved into lname so a display
            // name still exists; a missing full name gives an empty lname.
            if (lname == null || lname.length() <= 0) {
                if (guestfullname != null && guestfullname.length() > 0)
                    lname = guestfullname;
                else
                    lname = "";
            }

            createdDate = Utils.getFieldStr(oneobject, "created");
            guestemail = Utils.getFieldStr(oneobject, "guestemail");

            tel1 = Utils.getFieldStr(oneobject, "tel1");
            tel2 = Utils.getFieldStr(oneobject, "tel2");
            address = Utils.getFieldStr(oneobject, "address");
            city = Utils.getFieldStr(oneobject, "city");
            state = Utils.getFieldStr(oneobject, "state");
            zip = Utils.getFieldStr(oneobject, "zip");
            hotelmanagmentid = Utils.getFieldStr(oneobject, "hotelmanagmentid");
            countryid = Utils.getFieldStr(oneobject, "countryid");
            country = Utils.getFieldStr(oneobject, "country");
            // The return value is the "guestsize" total, not a status; 0 here, and on any
            // exception, tells HotelGuests to drop the row.
            return Utils.getFieldInt(oneobject, "guestsize");
        } catch (Exception e) {
        }
        return 0;

    }

    public String getFullName() {

        String result = "";

        if (fname != null) {
            result += fname + " ";
        }

        if (lname != null) result += lname;

        // A non-null fname always adds a trailing space, so guestfullname is returned only when
        // both fname and lname are null; for example, fname "" and lname "" return a single space.
        if (result.length() > 0)
            return result;
        else
            return guestfullname;
    }

}
