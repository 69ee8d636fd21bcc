package com.elnolin.course;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The part of the host that Robolectric lacks: Android lets apps that target API 30 or lower use
 * the GpsStatus API, forwarding GNSS start, first fix, satellite status and stop to each
 * GpsStatus.Listener as GPS_EVENT_*, and builds getGpsStatus from the last status. Robolectric
 * refuses the API above 30, so this shadow does what Android does for such an app.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

    private final Set<GpsStatus.Listener> gpsListeners = new LinkedHashSet<>();
    private GnssStatus lastStatus = new GnssStatus.Builder().build();
    private int timeToFirstFix;

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus, timeToFirstFix);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return new ArrayList<>(gpsListeners);
    }

    @Override
    public void simulateGnssStatusStarted() {
        super.simulateGnssStatusStarted();
        dispatch(GpsStatus.GPS_EVENT_STARTED);
    }

    @Override
    public void simulateGnssStatusFirstFix(int ttff) {
        super.simulateGnssStatusFirstFix(ttff);
        timeToFirstFix = ttff;
        dispatch(GpsStatus.GPS_EVENT_FIRST_FIX);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        super.simulateGnssStatus(status);
        lastStatus = status;
        dispatch(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    @Override
    public void simulateGnssStatusStopped() {
        super.simulateGnssStatusStopped();
        dispatch(GpsStatus.GPS_EVENT_STOPPED);
    }

    private void dispatch(int event) {
        for (GpsStatus.Listener listener : new ArrayList<>(gpsListeners)) {
            listener.onGpsStatusChanged(event);
        }
    }
}
