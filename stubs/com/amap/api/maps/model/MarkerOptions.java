// Stand-in for AMap's marker options (replaces com.amap.api.maps.model.MarkerOptions of the AMap SDK): its calls chain and change nothing.
package com.amap.api.maps.model;

public final class MarkerOptions {
    public MarkerOptions position(LatLng p) { return this; }
    public MarkerOptions icon(BitmapDescriptor d) { return this; }
    public MarkerOptions anchor(float u, float v) { return this; }
    public MarkerOptions draggable(boolean d) { return this; }
}
