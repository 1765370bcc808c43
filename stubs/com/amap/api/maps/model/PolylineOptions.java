// Stand-in for AMap's line options (replaces com.amap.api.maps.model.PolylineOptions of the AMap SDK): holds its points.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
    public enum LineJoinType { LineJoinRound }

    final List<LatLng> points = new ArrayList<>();

    public PolylineOptions addAll(Iterable<LatLng> ps) { for (LatLng p : ps) points.add(p); return this; }
    public PolylineOptions lineJoinType(LineJoinType t) { return this; }
    public PolylineOptions width(float w) { return this; }
    public PolylineOptions setCustomTexture(BitmapDescriptor d) { return this; }
}
