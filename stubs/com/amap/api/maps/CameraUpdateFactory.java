/*
 * Stand-in for the map SDK (its renderer needs native GL libraries that cannot load here): it
 * keeps what the app sets and applies camera updates at once.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
