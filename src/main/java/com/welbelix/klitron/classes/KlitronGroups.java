/*
 * Plain holder for one group row. ismain is a Boolean that may stay null, and KlitronGroupList
 * treats null as not a main group.
 */
package com.welbelix.klitron.classes;

public class KlitronGroups  {
    public String SuperUserID;
    public String VendorName;
    public String VendorID;
    public String UserID;
    public String GroupName;
    public String Tag;
    public String TagPrefix;
    public String id;
    public Boolean ismain;
    public int vtype;
    public String vamdinid;

    public KlitronGroups() {
        vtype = 0;
        vamdinid = "";
    }

}
