// Stand-in for a navigation end point (replaces com.amap.api.navi.model.NaviPoi of the AMap navigation SDK): holds its values.
package com.amap.api.navi.model;

import com.amap.api.maps.model.LatLng;

public class NaviPoi {
    private final String name;
    private final LatLng coordinate;

    public NaviPoi(String name, LatLng coordinate, String poiId) {
        this.name = name;
        this.coordinate = coordinate;
    }

    public String getName() { return name; }
    public LatLng getCoordinate() { return coordinate; }
}
