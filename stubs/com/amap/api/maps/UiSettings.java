/*
 * Stand-in for the map SDK (its renderer needs native GL libraries that cannot load here): it
 * keeps what the app sets and applies camera updates at once.
 */
package com.amap.api.maps;

public class UiSettings {
    private boolean mCompass, mScaleControls, mZoomControls, mZoomGestures, mMyLocationButton;
    private boolean mScrollGestures, mTiltGestures, mRotateGestures;
    private int mLogoPosition, mZoomPosition;

    public void setCompassEnabled(boolean enabled) {
        mCompass = enabled;
    }

    public void setLogoPosition(int position) {
        mLogoPosition = position;
    }

    public void setScaleControlsEnabled(boolean enabled) {
        mScaleControls = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControls = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGestures = enabled;
    }

    public void setZoomPosition(int position) {
        mZoomPosition = position;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButton = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGestures = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGestures = enabled;
    }
}
