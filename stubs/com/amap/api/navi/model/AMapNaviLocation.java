// Stand-in for a navigation fix (replaces com.amap.api.navi.model.AMapNaviLocation of the AMap navigation SDK): built
// from an Android Location, speed in km/h.
package com.amap.api.navi.model;

import android.location.Location;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final double altitude;
    private final float accuracy, bearing, speed;
    private final long time;

    public AMapNaviLocation(Location fix) {
        coord = new NaviLatLng(fix.getLatitude(), fix.getLongitude());
        altitude = fix.getAltitude();
        accuracy = fix.getAccuracy();
        bearing = fix.getBearing();
        speed = fix.getSpeed() * 3.6f;
        time = fix.getTime();
    }

    public NaviLatLng getCoord() { return coord; }
    public double getAltitude() { return altitude; }
    public float getAccuracy() { return accuracy; }
    public float getBearing() { return bearing; }
    public float getSpeed() { return speed; }
    public long getTime() { return time; }
}
