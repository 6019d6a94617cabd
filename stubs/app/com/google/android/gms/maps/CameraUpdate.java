/*
 * Stand-in for Google Maps (a map renderer and service that can't be had here): it draws no map,
 * but keeps the markers and the camera that the app sets, so they can be read back.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    public final LatLng target;
    public final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
