/*
 * Extends the installed-device record with user, group, hardware, contact and firmware fields
 * taken from a server JSON row. The JSON constructor fills a new object and loadbyJsonObject
 * refills an existing one. Both set adminID before they test admin status, and both default
 * remoteuserid to that admin id. When the record matches the current user as admin, each path
 * wraps it in a new AdminItem and passes it to the Application singleton. The expiry helpers parse
 * the time limit stored in expmetadata through the base class, and admins are never reported as
 * expired.
 */
package com.welbelix.klitron.classes;

import com.google.gson.JsonObject;
import com.welbelix.cleverlok.Application;

public class klitronInstalledext extends klitroninstalled{
    public String groupid = "";
    public String groupName="";
    public String adminID = "";
    public String nickname = "";
    public String firstname = "";
    public String lastname = "";
    public int isadmin = 0;
    public int roles = 0;
    public int accounttype = 0;
    public int publicUser = 0;
    public boolean upublic;
    public String useremail;
    public double battery = 0;
    public String hardware = "";
    public String firmware = "";
    public String remotePhoneNumber = "";
    public String sendPhoneNumber = "";
    /**
     * Set from instdel, but isDeleted() does not read this flag; it tests instcode instead.
     */
    public boolean Deleted;
    public Boolean remoteauthor = false;
    public String remotephonenumber = "";
    public String remoteuserid = "";
    public String NFCsn = "";
    /**
     * isDeleted() treats the value 3 as deleted.
     */
    public int instcode;
    /**
     * The JSON constructor fills this from firmwareUpdate, while loadbyJsonObject fills it from
     * lastFirmware.
     */
    public String lastFirmware = "";
    public int vType =0;
    public String vName = "";
    public String vURL = "";
    public String vIconURL = "";



    public klitronInstalledext(){}


    /**
     * Every field keeps its default when obj is null or instid is JSON null. Keys read without
     * has() must be present, because JsonObject.get returns null for a missing key. These are
     * role, userid, kkey, klitronid, the two location keys, sn, tag, kname, ggname, email,
     * instdel, instcode, groupid, adminid, hardware and expmetadata. NFCsn, telnumbers,
     * remotePhoneNumber, Firmware, remoteuserid, firmwareUpdate and battery may be absent.
     */
    public  klitronInstalledext(JsonObject obj)
    {

        if (obj!=null && !obj.get("instid").isJsonNull()) {
            this.CloudID = obj.get("instid").getAsString();
            if (!obj.get("role").isJsonNull())
                this.roles = obj.get("role").getAsInt();
            else
                this.roles = 0;
            this.userid = obj.get("userid").getAsString();
            this.key = obj.get("kkey").getAsString();
            this.klitronid = obj.get("klitronid").getAsString();
            // The coordinates are read as float and then widened into the double fields of the
            // base class.
            this.latitude = obj.get("locationlatitude").getAsFloat();
            this.longitude = obj.get("locationlongitude").getAsFloat();
            this.sn = obj.get("sn").getAsString();
            this.tag = obj.get("tag").getAsString();
            if(obj.has("NFCsn"))
            if(!obj.get("NFCsn").isJsonNull())
            {
                NFCsn = obj.get("NFCsn").getAsString();
            }
            this.Name = obj.get("kname").getAsString();
            // The group name takes priority: ggname "Office" gives uName "Office". Only a
            // JSON-null ggname falls back to uname.
            if (obj.get("ggname").isJsonNull()) {
                this.uName = obj.get("uname").getAsString();
            } else {
                this.uName = obj.get("ggname").getAsString();
            }
            // battery stays at 0 when the key is absent.
            if(obj.get("battery")!=null)
                battery = obj.get("battery").getAsDouble();

            this.useremail = obj.get("email").getAsString();
            this.Deleted = obj.get("instdel").getAsBoolean();
            this.instcode = obj.get("instcode").getAsInt();


            // A missing telnumbers key keeps the previous sendPhoneNumber, and a JSON null clears
            // it to empty.
            if(obj.has("telnumbers")){
                if(obj.get("telnumbers").isJsonNull()){
                    sendPhoneNumber = "";
                }
                else if(obj.get("telnumbers").getAsString()!=null){
                    sendPhoneNumber =  obj.get("telnumbers").getAsString();
                }
            }
            if(obj.has("remotePhoneNumber")){
                if(obj.get("remotePhoneNumber").isJsonNull()){
                    remotePhoneNumber = "";
                }
                else if(obj.get("remotePhoneNumber").getAsString()!=null){
                    remotePhoneNumber =  obj.get("remotePhoneNumber").getAsString();
                }
            }

            if(obj.get("groupid").isJsonNull()){
                groupid = "";
            }
            else if(obj.get("groupid").getAsString()!=null){
                groupid =  obj.get("groupid").getAsString();
            }
                        // adminID must be assigned before isAdmin() and before the remoteuserid
                        // default further down, because both read it.
                        if (!obj.get("adminid").isJsonNull())
                this.adminID = obj.get("adminid").getAsString();
            else
                adminID = "";

            if (!obj.get("hardware").isJsonNull())
                this.hardware = obj.get("hardware").getAsString();
            else
                hardware = "";
            if (obj.get("expmetadata").isJsonNull())
                expmetadata = "";
            else {
                expmetadata = obj.get("expmetadata").getAsString();
                getUserTimeLimit();
            }

            // The else pairs with the inner if. So firmware is cleared only when Firmware is
            // present as JSON null, and an absent key leaves it unchanged.
            if(obj.has("Firmware"))
            if (!obj.get("Firmware").isJsonNull())
                this.firmware = obj.get("Firmware").getAsString();
            else
                firmware = "";

            // Each admin match creates a new AdminItem that points at this instance and registers
            // it with the Application singleton.
            if(isAdmin()){
                AdminItem ai = new AdminItem();
                ai.klitron = this;
                Application.getInstance().addAdminKlitron(ai);
            }
            // Without a usable remoteuserid the admin id is copied: adminid "A1" gives
            // remoteuserid "A1", and an empty adminID gives an empty string.
            if(obj.has("remoteuserid") && !obj.get("remoteuserid").isJsonNull()){
                remoteuserid = obj.get("remoteuserid").getAsString();
            }
            else
                remoteuserid = adminID;
            if(obj.has("firmwareUpdate"))
                if(!obj.get("firmwareUpdate").isJsonNull()){
                    lastFirmware = obj.get("firmwareUpdate").getAsString();
                }
        }

    }



    /**
     * Parses expmetadata again on every call and returns that limit's expiredTime().
     */
    public long expiredTime(){
         return getUserTimeLimit().expiredTime();
    }
    /**
     * Returns the limit's expired() only for a non-admin whose limit is active and whose
     * mainselection is 1. Admins, records without a limit, and any other mainselection all give
     * false.
     */
    public Boolean Epxired(){
            if(!this.isAdmin()){
                if(isTimeLimited()){
                    UserTimeLimit tm = getUserTimeLimit();
                    if(tm.mainselection==1)
                    {
                        return tm.expired();
                    }
                    else
                        return false;
                }
                else
                    return false;
            }
            else
                return false;
    }


    /**
     * True only when adminID is non-empty and the value from Application.getUserID() contains it.
     */
    public Boolean isAdmin() {
        if (this.adminID != null && this.adminID.length() > 0) {
            if (Application.getUserID().contains(this.adminID))
                return true;
        }

        return false;
    }

    /**
     * Gives "first last" when lastname is non-empty; otherwise it returns nickname, even when that
     * is empty.
     */
    public String getDisplayName() {
        if (this.lastname != null && this.lastname.length() > 0) {
            if (this.firstname != null && this.firstname != null) {
                return this.firstname + " " + this.lastname;
            }
        }
        return nickname;
    }

    public boolean isDeleted(){
        if(instcode==3)
            return true;
        else
            return false;
    }
    /**
     * Fills this instance from obj and registers it as admin when it qualifies. Returns false only
     * when obj is null or instid is JSON null.
     */
    public boolean loadbyJsonObject(JsonObject obj)
    {
        if (obj!=null && !obj.get("instid").isJsonNull()) {
            // k aliases this, so every assignment below updates the current instance in place.
            klitronInstalledext k = this;
            k.CloudID = obj.get("instid").getAsString();
            if (!obj.get("role").isJsonNull())
                k.roles = obj.get("role").getAsInt();
            else
                k.roles = 0;
            k.userid = obj.get("userid").getAsString();
            k.key = obj.get("kkey").getAsString();
            k.klitronid = obj.get("klitronid").getAsString();
            k.latitude = obj.get("locationlatitude").getAsFloat();
            k.longitude = obj.get("locationlongitude").getAsFloat();
            k.sn = obj.get("sn").getAsString();
            k.tag = obj.get("tag").getAsString();
            if(obj.has("NFCsn")) {
                if (!obj.get("NFCsn").isJsonNull()) {
                    k.NFCsn = obj.get("NFCsn").getAsString();
                }
            }
            k.Name = obj.get("kname").getAsString();
            if (obj.get("ggname").isJsonNull()) {
                k.uName = obj.get("uname").getAsString();
            } else {
                k.uName = obj.get("ggname").getAsString();
            }
            if(obj.get("battery")!=null)
                k.battery = obj.get("battery").getAsDouble();

            k.useremail = obj.get("email").getAsString();
            k.Deleted = obj.get("instdel").getAsBoolean();

            k.instcode = obj.get("instcode").getAsInt();
            if(obj.has("telnumbers")){
                if(obj.get("telnumbers").isJsonNull()){
                    k.sendPhoneNumber = "";
                }
                else if(obj.get("telnumbers").getAsString()!=null){
                    k.sendPhoneNumber =  obj.get("telnumbers").getAsString();
                }
            }

            if(obj.has("remotePhoneNumber")){
                if(obj.get("remotePhoneNumber").isJsonNull()){
                    k.remotePhoneNumber = "";
                }
                else if(obj.get("remotePhoneNumber").getAsString()!=null){
                    k.remotePhoneNumber =  obj.get("remotePhoneNumber").getAsString();
                }
            }
            if(obj.get("groupid").isJsonNull()){
                k.groupid = "";
            }
            else if(obj.get("groupid").getAsString()!=null){
                k.groupid =  obj.get("groupid").getAsString();
            }

            if (!obj.get("adminid").isJsonNull())
                k.adminID = obj.get("adminid").getAsString();
            else
                k.adminID = "";

            if (!obj.get("hardware").isJsonNull())
                k.hardware = obj.get("hardware").getAsString();
            else
                k.hardware = "";
            if (obj.get("expmetadata").isJsonNull())
                k.expmetadata = "";
            else {
                k.expmetadata = obj.get("expmetadata").getAsString();
                k.getUserTimeLimit();
            }

            // The dangling else again binds to the inner if, so an absent Firmware key leaves
            // firmware unchanged.
            if(obj.has("Firmware"))
                if (!obj.get("Firmware").isJsonNull())
                k.firmware = obj.get("Firmware").getAsString();
            else
                k.firmware = "";

            if(k.isAdmin()){
                AdminItem ai = new AdminItem();
                ai.klitron = k;
                Application.getInstance().addAdminKlitron(ai);
            }
            if(obj.has("remoteuserid") && !obj.get("remoteuserid").isJsonNull()){
                k.remoteuserid = obj.get("remoteuserid").getAsString();
            }
            else
                k.remoteuserid = k.adminID;
            // Reads the lastFirmware key rather than the firmwareUpdate key used by the
            // constructor.
            if(obj.has("lastFirmware"))
            if(!obj.get("lastFirmware").isJsonNull()){
                k.lastFirmware = obj.get("lastFirmware").getAsString();
            }
        } else
            return false;
        return true;
    }
}
