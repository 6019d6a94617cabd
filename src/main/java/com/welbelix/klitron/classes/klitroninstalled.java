/*
 * Base record for an installed device, holding ids, key, location, names and expiry text.
 * Time-limit data is not stored; it is parsed from expmetadata on demand.
 */
package com.welbelix.klitron.classes;

public class klitroninstalled {

    public String klitronid = "";
    public String addrName = "";
    public String userid = "";
    public String sn = "";
    public String tag = "";
    public String key = "";
    public String expired = "";
    public String expiredate = "";
    public String expmetadata = "";
    public int uniqueId = 0;
    public double latitude = 0;
    public double longitude = 0;
    public String LatchID = "";
    public String CloudID = "";
    public String uName = "";
    public String Name = "";


    /**
     * Builds a new UserTimeLimit on every call, so changes to the returned object are not kept.
     */
    public UserTimeLimit getUserTimeLimit(){
        return new UserTimeLimit(this.expmetadata);
    }
    /**
     * expmetadata must not be null, because it is trimmed before it is parsed.
     */
    public Boolean isTimeLimited(){

        if (this.expmetadata.trim().isEmpty()){
            return false;
        }

        if(getUserTimeLimit().mainselection==0){
            return false;
        }
        else
            return true;
    }

}
