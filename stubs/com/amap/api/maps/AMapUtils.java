// Stand-in for AMap's geometry helper (replaces com.amap.api.maps.AMapUtils of the AMap SDK): great-circle distance and
// the urban average speed (m/s) the route search and navigation stand-ins take their times from.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {
    public static final float DRIVE_SPEED = 30 / 3.6f;

    public static float calculateLineDistance(LatLng a, LatLng b) {
        double p1 = Math.toRadians(a.latitude), p2 = Math.toRadians(b.latitude);
        double h = Math.pow(Math.sin((p2 - p1) / 2), 2)
                + Math.cos(p1) * Math.cos(p2) * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
        return (float) (2 * 6371000 * Math.asin(Math.sqrt(h)));
    }
}
