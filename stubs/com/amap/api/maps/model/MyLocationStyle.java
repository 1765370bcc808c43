// Stand-in for AMap's my-location style (replaces com.amap.api.maps.model.MyLocationStyle of the AMap SDK): holds its values.
package com.amap.api.maps.model;

public final class MyLocationStyle {
    int type;
    boolean show = true;
    BitmapDescriptor icon;
    int strokeColor, radiusFillColor;

    public MyLocationStyle myLocationType(int t) { type = t; return this; }
    public MyLocationStyle showMyLocation(boolean s) { show = s; return this; }
    public MyLocationStyle myLocationIcon(BitmapDescriptor d) { icon = d; return this; }
    public MyLocationStyle strokeColor(int c) { strokeColor = c; return this; }
    public MyLocationStyle radiusFillColor(int c) { radiusFillColor = c; return this; }
}
