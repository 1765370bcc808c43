// Stand-in for one AMap driving step (replaces com.amap.api.services.route.DriveStep of the AMap SDK): holds its values.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;
import java.util.List;

public class DriveStep {
    private final float distance, duration;
    private final List<LatLonPoint> polyline;

    public DriveStep(float distance, float duration, List<LatLonPoint> polyline) {
        this.distance = distance;
        this.duration = duration;
        this.polyline = polyline;
    }

    public float getDistance() { return distance; }
    public float getDuration() { return duration; }
    public List<LatLonPoint> getPolyline() { return polyline; }
}
