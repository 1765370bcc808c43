// Stand-in for AMap's marker options (replaces com.amap.api.maps.model.MarkerOptions of the AMap SDK): holds its values.
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorU = 0.5f, anchorV = 1f;
    boolean draggable;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    public MarkerOptions icon(BitmapDescriptor d) { icon = d; return this; }
    public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }
    public MarkerOptions draggable(boolean d) { draggable = d; return this; }
}
