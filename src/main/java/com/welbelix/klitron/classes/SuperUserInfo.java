/*
 * Holds a super user's group, vendor and tag details plus a name and email; the constructor sets
 * all ten strings to "", so none start null.
 */
package com.welbelix.klitron.classes;

public class SuperUserInfo {

    public String superuserid;
    public String VendorName;
    public String UserID;
    public String Tag;
    public String GroupName;
    public String TagPrefix;
    public String GroupID;
    public String VendorID;

    public String username;
    public String email;

    public SuperUserInfo() {
        superuserid = "";
        VendorName = "";
        UserID = "";
        Tag = "";
        GroupName = "";
        TagPrefix = "";
        GroupID = "";
        VendorID = "";
        username = "";
        email = "";
    }
}
