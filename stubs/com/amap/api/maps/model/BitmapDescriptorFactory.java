/*
 * Stand-in for the map SDK (its renderer needs native GL libraries that cannot load here): it
 * keeps what the app sets and applies camera updates at once.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
