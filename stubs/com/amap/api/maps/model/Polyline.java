// Stand-in for an AMap line (replaces com.amap.api.maps.model.Polyline of the AMap SDK): holds its points; removing it
// takes it off its map's list.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> map;
    private List<LatLng> points;

    public Polyline(PolylineOptions options, List<Polyline> map) {
        this.map = map;
        points = new ArrayList<>(options.points);
    }

    public List<LatLng> getPoints() { return new ArrayList<>(points); }
    public void setPoints(List<LatLng> ps) { points = new ArrayList<>(ps); }

    public void remove() { map.remove(this); }
}
