/*
 * Orders lock items by distance over the Earth's surface from a fixed location, nearest first. The
 * distance uses the haversine formula.
 */
package com.welbelix.klitron.classes;

import com.google.android.gms.maps.model.LatLng;
import com.welbelix.klitron.database.LatchListItem;

import java.util.Comparator;

public class KlitronsSort  implements Comparator<LatchListItem> {
    LatLng currentLoc;

    public KlitronsSort( LatLng theloc) {
        currentLoc = theloc;
    }

    @Override
    public int compare(LatchListItem item1, LatchListItem item2) {
        double d2lat = item1.Latitude;
        double d2lan = item1.Longitude;
        double d3lat = item2.Latitude;
        double d3lan = item2.Longitude;

        double distance12 = distance(currentLoc.latitude,currentLoc.longitude, d2lat, d2lan);
        double distance13 =  distance(currentLoc.latitude,currentLoc.longitude, d3lat, d3lan);

        // Items at exactly the same distance compare as equal.
        return Double.compare(distance12, distance13);
    }

    /**
     * This is the haversine formula with the half-angles taken up front: a is the squared sine of
     * half the central angle, and c is the angle itself. For example, two points one degree of
     * latitude apart on the same meridian come out at about 111,319 m with this radius.
     */
    public double distance(double lat1, double lng1, double lat2, double lng2) {
        double earthRadius = 6378137; // meters
        double dLat = Math.toRadians(lat2-lat1)/2;
        double dLng = Math.toRadians(lng2-lng1)/2;
        double a = Math.sin(dLat) * Math.sin(dLat) +
                Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
                        Math.sin(dLng) * Math.sin(dLng);
        double c = 2 * Math.asin(Math.sqrt(a));
        double dist = earthRadius * c;
        return dist;
    }

}
