/*
 * Stand-in for the map SDK (its renderer needs native GL libraries that cannot load here): it
 * keeps what the app sets and applies camera updates at once.
 */
package com.amap.api.maps.model;

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
