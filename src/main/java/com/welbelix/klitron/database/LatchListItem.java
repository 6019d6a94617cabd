/*
 * Holds one lock entry's settings as public fields filled from cloud JSON rows. It answers whether
 * the current account administers the lock, whether the user may use it now, whether a newer
 * firmware file is available, and whether a location is close enough. Two loaders read the same
 * fields from two row layouts. They differ mainly in where the lock ID, cloud ID and names come
 * from. Access checks combine isAdmin, role and a UserTimeLimit built from EXPMETADATA. The
 * loaders take a snapshot of selected into selectedBefore, so needUpdateSelected can report later
 * edits.
 */
package com.welbelix.klitron.database;

import android.content.Context;
import android.location.Location;

import com.google.gson.JsonObject;
import com.welbelix.cleverlok.Application;
import com.welbelix.klitron.classes.Firmware;
import com.welbelix.klitron.classes.UserTimeLimit;
import com.welbelix.utils.Utils;

import java.io.File;

public  class LatchListItem{

    public String klitronID;
    public String  sn="", Name;
    public String MAcDeviceAddr_;
    /**
     * Both loaders fall back to 0.0 when the row has no coordinate, and locationisequal measures
     * distance from these values.
     */
    public Double Latitude=0.0, Longitude=0.0;
    public String CloudID_="",uName="";
    /**
     * Source text for UserTimeLimit; neither loader sets it, so it keeps whatever a caller
     * assigns.
     */
    public String EXPMETADATA;
    /**
     * role 1 is the only value that subjects a non-admin to the time limit in hasAccess and
     * isTimeInRange.
     */
    public int  instcode=0,vType=0;
    public String groupID = "";
    public String groupName = "";

    /**
     * cFirmware is read from the Firmware key; nFirmware and stackname are set by neither loader.
     */
    public String cFirmware = "", nFirmware = "", stackname = "",Hardware="";
    public String NFCsn="",NFClabel="";
    public int  role = 0;   public String vName = "";
    /**
     * Compared with the account user ID ignoring case in isAdmin, so it must not be null there.
     */
    public String adminID = "";
    public int NeedFingerprint = 0;
    public double battery = 0;
    public int firmwareUpdated = 0;
    public String remotePhoneNumber = "",sendPhoneNumber = "";
    public String  adminmessage = "", remoteuserid = "";
    /**
     * selectedBefore holds the value selected had right after loading; needUpdateSelected compares
     * the two.
     */
    public Boolean welcomeincludlocation =  false , selected =  false,selectedBefore =  false;
    public Long ID;
    public String vURL = "", vIconURL = "",Tag,Key;
    public Boolean isTemporary=false;

    //**** check up if site is group*** //

    public Boolean isInGroup() {
        // True only when groupID is exactly "G"; null, empty or any other value gives false.
        if (groupID!=null && groupID.length()>0 && groupID.equals("G"))
            return true;
        return false;
    }

    //**** check up the latch for administration level ***//
     public Boolean isAdmin() {
         // for admin side is group or not
         if (isInGroup()) {

             // Group entries are looked up by lock ID in the application's admin list, and any
             // non-null result counts as admin; outside a group the else branch compares adminID
             // instead.
             if(Application.getInstance().containtoAdminList(klitronID)!=null){
                 return true;
             }
             return false;
         } else
             return (adminID.equalsIgnoreCase(Application.getAccountUserID()));


     }

     //**** check up if new firmware is updatable to the Newest version ***//
     public Boolean hasUpdateFirmware(Context _contex) {
         // An update is reported only when Application.isSettingDevice() is true, nFirmware is not
         // blank, firmwareFileExist finds the file and versionCompare() returns a positive value.
         if (!Application.isSettingDevice())
             return false;
         if (nFirmware==null || nFirmware.trim().length()<=0)
             return  false;
         Firmware ffirmware = new Firmware(this.Hardware, cFirmware, nFirmware,stackname,klitronID);
          if (ffirmware.firmwareFileExist(_contex)) {
              return ffirmware.versionCompare() > 0;
         }
          else
              return false;
     }

    public Boolean hasUpdateFileReady(Context _contex) {
        // Returns true for every context, so getFirmwareUpdateFile always goes on to build the
        // file.
        return true;
    }

     public File getFirmwareUpdateFile(Context _contex) {
         if (!hasUpdateFileReady(_contex))
             return  null;

         // Unlike CreateFirmaere, this passes nFirmware as both version arguments and again as
         // firmwareversion; nFirmware must be non-null, since the length() call below throws
         // otherwise.
         Firmware ffirmware = new Firmware(this.Hardware, nFirmware, nFirmware,stackname,klitronID);
         ffirmware.firmwareversion = nFirmware;
         nFirmware.length();
         ffirmware.firmwareversion = nFirmware;
         return ffirmware.firmwareFile(_contex);
     }


    //**** check up the loction if it is equal ***//
    public Boolean locationisequal(Location location) {

        // A latitude or longitude of exactly 0 counts as a match with no distance check. Otherwise
        // the match requires a distance of at most 30 metres.
        if (location.getLatitude() == 0 || location.getLongitude() == 0)
            return true;

        // Latitude and Longitude are unboxed here, so neither may be null; a distance of exactly
        // 30.0 metres still matches, while 30.1 does not.
        return !(distance(Latitude, Longitude, location.getLatitude(), location.getLongitude()) > 30.0);
    }

    // **** get the distance between two  points **** //
    private double distance(double lat1, double lon1, double lat2, double lon2) {
        // Haversine formula: a is the squared half-chord, c the central angle in radians, and the
        // kilometre result is turned into metres. A latitude difference of 0.001 degrees at equal
        // longitude gives about 111 metres.
        double R = 6371; // km
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);

        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.pow(Math.sin(dLon / 2), 2) * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));

        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = R * c;

        return d * 1000;

    }

    /**
     * Set from the JSON type value by both loaders, 0 when absent.
     */
    private int ktype=0;
    public  UserTimeLimit getUserTimeLimit(){

    // Built fresh from EXPMETADATA on every call, so a change to that field applies at the next
    // check.
    return new UserTimeLimit(EXPMETADATA);
    }

    // **** check up if the user has access now **** //
    public boolean hasAccess(){

        // Admins and any role other than 1 always have access; only role 1 is tested against the
        // time window at the current moment.
        if (isAdmin())
            return true;
        if (role != 1)
            return true;
        return getUserTimeLimit().isTimeInRangeNow();

    }

    public boolean isTimeInRange(long time){

        // Same rule as hasAccess, but the window is tested at the given time instead of now.
        if (isAdmin())
            return true;
        if (role != 1)
            return true;
        return getUserTimeLimit().isTimeInRange(time);

    }

    public   boolean loadbyJsonObject(JsonObject ktable ){

        // Each field gets a default when its key is absent or JSON null. A value of the wrong
        // type, such as text where getAsInt or getAsDouble expects a number, throws. The catch
        // then returns false and keeps the fields assigned before the failure.
        try{

            // The lock ID comes from id, then from KlitronID, and is empty when neither is
            // present.
            if(ktable.has("id") && !ktable.get("id").isJsonNull())
                klitronID =  ktable.get("id").getAsString();
            else{
                klitronID = "";
                if(ktable.has("KlitronID") && !ktable.get("KlitronID").isJsonNull())
                    klitronID =  ktable.get("KlitronID").getAsString();
                else klitronID = "";
            }

            if(ktable.has("__createdAt") && !ktable.get("__createdAt").isJsonNull())
            ktable.get("__createdAt").isJsonNull();

            if(ktable.has("__updatedAt") && !ktable.get("__updatedAt").isJsonNull())
                ktable.get("__updatedAt").isJsonNull();

            if(ktable.has("__version") && !ktable.get("__version").isJsonNull())
                ktable.get("__version").isJsonNull();

            if(ktable.has("__deleted") && !ktable.get("__deleted").isJsonNull())
                ktable.get("__deleted").isJsonNull();


            if(ktable.has("tag") && !ktable.get("tag").isJsonNull())
                Tag =  ktable.get("tag").getAsString();
            else
                Tag = "";

            if(ktable.has("user") && !ktable.get("user").isJsonNull())
                ktable.get("user").isJsonNull();


            if(ktable.has("Firmware") && !ktable.get("Firmware").isJsonNull())
                cFirmware =  ktable.get("Firmware").getAsString();
            else
                cFirmware = "";

            if(ktable.has("hardware") && !ktable.get("hardware").isJsonNull())
                 Hardware =  ktable.get("hardware").getAsString();
            else
                Hardware = "";

            if(ktable.has("sn") && !ktable.get("sn").isJsonNull())
                sn = ktable.get("sn").getAsString();
            else
                sn = "";

            if(ktable.has("profesional") && !ktable.get("profesional").isJsonNull())
                ktable.get("profesional").isJsonNull();


            if(ktable.has("adminid") && !ktable.get("adminid").isJsonNull())
                adminID =  ktable.get("adminid").getAsString();
            else
                adminID = "";

            if(ktable.has("kkey") && !ktable.get("kkey").isJsonNull())
                Key =  ktable.get("kkey").getAsString();
            else
                Key = "";

            if(ktable.has("name") && !ktable.get("name").isJsonNull())
                Name =  ktable.get("name").getAsString();
            else
                Name = "";


            if(ktable.has("assigned") && !ktable.get("assigned").isJsonNull())
                ktable.get("assigned").isJsonNull();

            if(ktable.has("type") && !ktable.get("type").isJsonNull())
                ktype =  ktable.get("type").getAsInt();
            else
                ktype = 0;

            if(ktable.has("GLBname") && !ktable.get("GLBname").isJsonNull())
                uName =  ktable.get("GLBname").getAsString();
            else
                uName = "";




            if(ktable.has("password")&& !ktable.get("password").isJsonNull() )
                ktable.get("password").isJsonNull();


            if(ktable.has("Longitude") && !ktable.get("Longitude").isJsonNull())
                Longitude = ktable.get("Longitude").getAsDouble();
            else
                Longitude = 0.0;

            if(ktable.has("Latitude") && !ktable.get("Latitude").isJsonNull())
                Latitude = ktable.get("Latitude").getAsDouble();
            else
                Latitude = 0.0;
            if(ktable.has("battery") && !ktable.get("battery").isJsonNull())
                battery = 0.0;
            else
                battery = 0.0;

            if(ktable.has("airbnbpassword")&& !ktable.get("airbnbpassword").isJsonNull() )
                ktable.get("airbnbpassword").isJsonNull();

            if(ktable.has("airbnbInstallid")&& !ktable.get("airbnbInstallid").isJsonNull() )
                ktable.get("airbnbInstallid").isJsonNull();


            if(ktable.has("remotephonenumber") && !ktable.get("remotephonenumber").isJsonNull() )
                remotePhoneNumber =  ktable.get("remotephonenumber").getAsString();
            else
                remotePhoneNumber = "";

            if(ktable.has("welcomemessage") && !ktable.get("welcomemessage").isJsonNull() )
                adminmessage =  ktable.get("welcomemessage").getAsString();
            else
                adminmessage = "";

            if(ktable.has("welcomeincludlocation") && !ktable.get("welcomeincludlocation").isJsonNull() )
                welcomeincludlocation =  (ktable.get("welcomeincludlocation").getAsInt()==1);
            else
                welcomeincludlocation = false;

            if(ktable.has("remoteuserid") && !ktable.get("remoteuserid").isJsonNull() )
                remoteuserid =  ktable.get("remoteuserid").getAsString();
            else
                remoteuserid = "";

            if(ktable.has("NFCsn") && !ktable.get("NFCsn").isJsonNull() )
                NFCsn   =  ktable.get("NFCsn").getAsString();
            else
                NFCsn = "";


            if(ktable.has("lastFirmware")&& !ktable.get("lastFirmware").isJsonNull() )
                ktable.get("lastFirmware").isJsonNull();


            if(ktable.has("selected") && !ktable.get("selected").isJsonNull() )
                if ( Utils.getFieldInt(ktable, "selected")==1)
                    selected = true;
                else
                    selected = false;

            if(ktable.has("INGROUP") && !ktable.get("INGROUP").isJsonNull() )
                if ( Utils.getFieldInt(ktable, "INGROUP")==1)
                    selected = true;
                else
                    selected = false;


            // Read without a has() check, so an absent key gives whatever Utils.getFieldInt
            // returns for it.
            instcode = Utils.getFieldInt(ktable, "instcode");
            // The snapshot is taken after all loading, so needUpdateSelected starts out false for
            // a freshly loaded entry.
            selectedBefore = selected;


        }catch ( Exception ex){

            return false;

        }

        return  true;

    }

    public   boolean loadbyJsonObjectHotel(JsonObject ktable ){

        try{

            // kname is read before any check: when it is missing Gson's get returns null and the
            // call throws, and a JSON null throws too, so the catch returns false.
            Name =  ktable.get("kname").getAsString();



            if(ktable.has("kname") && !ktable.get("kname").isJsonNull()  )
                ;
            else{
                klitronID = "";
            }

            // In this layout the lock ID comes only from KlitronID, and id fills CloudID_ instead
            // of the lock ID.
            if(ktable.has("KlitronID") && !ktable.get("KlitronID").isJsonNull() )
                klitronID =  ktable.get("KlitronID").getAsString();
            else {
                klitronID = "";
            }

            if(ktable.has("id") && !ktable.get("id").isJsonNull() )
                CloudID_ =  ktable.get("id").getAsString();
            else {
                CloudID_ = "";
            }

            if(ktable.has("__createdAt") && !ktable.get("__createdAt").isJsonNull() )
                ktable.get("__createdAt").isJsonNull();

            if(ktable.has("__updatedAt") && !ktable.get("__updatedAt").isJsonNull() )
                ktable.get("__updatedAt").isJsonNull();

            if(ktable.has("__version") && !ktable.get("__version").isJsonNull() )
                ktable.get("__version").isJsonNull();

            if(ktable.has("__deleted") && !ktable.get("__deleted").isJsonNull() )
                ktable.get("__deleted").isJsonNull();


            if(ktable.has("tag") && !ktable.get("tag").isJsonNull() )
                Tag =  ktable.get("tag").getAsString();
            else
                Tag = "";

            if(ktable.has("user") && !ktable.get("user").isJsonNull() )
                ktable.get("user").isJsonNull();


            if(ktable.has("Firmware") && !ktable.get("Firmware").isJsonNull() )
                cFirmware =  ktable.get("Firmware").getAsString();
            else
                cFirmware = "";

            if(ktable.has("hardware") && !ktable.get("hardware").isJsonNull() )
                Hardware =  ktable.get("hardware").getAsString();
            else
                Hardware = "";

            if(ktable.has("sn") && !ktable.get("sn").isJsonNull() )
                sn = ktable.get("sn").getAsString();
            else
                sn = "";

            if(ktable.has("profesional") && !ktable.get("profesional").isJsonNull() )
                ktable.get("profesional").isJsonNull();


            if(ktable.has("adminid") && !ktable.get("adminid").isJsonNull() )
                adminID =  ktable.get("adminid").getAsString();
            else
                adminID = "";

            if(ktable.has("kkey") && !ktable.get("kkey").isJsonNull() )
                Key =  ktable.get("kkey").getAsString();
            else
                Key = "";

            // Here name fills uName, falling back to GLBname, while Name came from kname.
            if(ktable.has("name") && !ktable.get("name").isJsonNull() )
                uName =  ktable.get("name").getAsString();
            else{
                uName = "";
                if(ktable.has("GLBname") && !ktable.get("GLBname").isJsonNull() )
                    uName =  ktable.get("GLBname").getAsString();
                else
                    uName = "";
            }


            if(ktable.has("assigned") && !ktable.get("assigned").isJsonNull() )
                ktable.get("assigned").isJsonNull();

            if(ktable.has("type") && !ktable.get("type").isJsonNull() )
                ktype =  ktable.get("type").getAsInt();
            else
                ktype = 0;



            if(ktable.has("password")&& !ktable.get("password").isJsonNull() )
                ktable.get("password").isJsonNull();


            if(ktable.has("Longitude") && !ktable.get("Longitude").isJsonNull() )
                Longitude = ktable.get("Longitude").getAsDouble();
            else
                Longitude = 0.0;

            if(ktable.has("Latitude") && !ktable.get("Latitude").isJsonNull() )
                Latitude = ktable.get("Latitude").getAsDouble();
            else
                Latitude = 0.0;
            if(ktable.has("battery") && !ktable.get("battery").isJsonNull() )
                battery = 0.0;
            else
                battery = 0.0;

            if(ktable.has("airbnbpassword")&& !ktable.get("airbnbpassword").isJsonNull() )
                ktable.get("airbnbpassword").isJsonNull();

            if(ktable.has("airbnbInstallid")&& !ktable.get("airbnbInstallid").isJsonNull() )
                ktable.get("airbnbInstallid").isJsonNull();


            if(ktable.has("remotephonenumber") && !ktable.get("remotephonenumber").isJsonNull() )
                remotePhoneNumber =  ktable.get("remotephonenumber").getAsString();
            else
                remotePhoneNumber = "";

            if(ktable.has("welcomemessage") && !ktable.get("welcomemessage").isJsonNull() )
                adminmessage =  ktable.get("welcomemessage").getAsString();
            else
                adminmessage = "";

            if(ktable.has("welcomeincludlocation") && !ktable.get("welcomeincludlocation").isJsonNull() )
                welcomeincludlocation =  (ktable.get("welcomeincludlocation").getAsInt()==1);
            else
                welcomeincludlocation = false;

            if(ktable.has("remoteuserid") && !ktable.get("remoteuserid").isJsonNull() )
                remoteuserid =  ktable.get("remoteuserid").getAsString();
            else
                remoteuserid = "";

            if(ktable.has("NFCsn") && !ktable.get("NFCsn").isJsonNull() )
                NFCsn   =  ktable.get("NFCsn").getAsString();
            else
                NFCsn = "";


            if(ktable.has("lastFirmware")&& !ktable.get("lastFirmware").isJsonNull() )
                ktable.get("lastFirmware").isJsonNull();


            if(ktable.has("selected") && !ktable.get("selected").isJsonNull() )
                if ( Utils.getFieldInt(ktable, "selected")==1)
                    selected = true;
                else
                    selected = false;

            if(ktable.has("INGROUP") && !ktable.get("INGROUP").isJsonNull() )
                if ( Utils.getFieldInt(ktable, "INGROUP")==1)
                    selected = true;
                else
                    selected = false;


            instcode = Utils.getFieldInt(ktable, "instcode");
            selectedBefore = selected;


        }catch ( Exception ex){

            return false;

        }

        return  true;

    }




    public String Key(){
        // Joins Name and uName, so "Door" and "A" give "DoorA"; a null Name is joined as the text
        // "null".
        if (uName != null)
            return   Name + uName;
        else
            return   Name;

    }


    public boolean needUpdateSelected() {

        // True once selected differs from the value captured at load.
        return (selected != selectedBefore);
    }


    public  String getName(){
        // Prefers uName when it is non-empty; otherwise returns Name, which may be null.
        if (uName!=null &&  uName.length()>0)
             return uName;
        else
            return Name;
    }

    public Firmware CreateFirmaere(){

        // Uses the current and new versions, the same arguments hasUpdateFirmware passes.
        return new Firmware(this.Hardware,cFirmware,nFirmware,stackname,klitronID);

    }
}
