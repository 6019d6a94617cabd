/*
 * Holds one location record for a lock id: a row ID, coordinates and a timestamp, all given to the
 * constructor.
 */
package com.welbelix.klitron.classes;

public class LocationPending {
    public  double latitude;
    public  String klitronid;
    public  double longitude;
    public  Long ID;
    public  long timestamp;

    public LocationPending(Long theID, String klitronid, double latitude, double longitude, long timestamp  ) {
        this.ID = theID;
        this.klitronid = klitronid;
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

}
