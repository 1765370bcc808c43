// Stand-in for AMap navigation's coordinate (replaces com.amap.api.navi.model.NaviLatLng of the AMap navigation SDK).
package com.amap.api.navi.model;

public class NaviLatLng {
    private final double latitude, longitude;

    public NaviLatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() { return latitude; }
    public double getLongitude() { return longitude; }
}
