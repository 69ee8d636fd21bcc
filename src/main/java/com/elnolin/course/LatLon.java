/*
 * A mutable pair of latitude and longitude in degrees, as UIUtil reads and returns them.
 */
package com.elnolin.course;

public class LatLon {
    public double latitude;
    public double longitude;

    public LatLon(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
