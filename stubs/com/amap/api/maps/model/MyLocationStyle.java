// Stand-in for AMap's my-location style (replaces com.amap.api.maps.model.MyLocationStyle of the AMap SDK): its calls chain and change nothing.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    public MyLocationStyle myLocationType(int t) { return this; }
    public MyLocationStyle showMyLocation(boolean s) { return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor d) { return this; }
    public MyLocationStyle strokeColor(int c) { return this; }
    public MyLocationStyle radiusFillColor(int c) { return this; }
}
