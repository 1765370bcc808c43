// Stand-in for AMap's route search (replaces com.amap.api.services.route.RouteSearch of the AMap SDK, a server query):
// answers with the straight line through the given points, its great-circle length and the time at an urban average speed.
package com.amap.api.services.route;

import android.content.Context;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RouteSearch {
    public RouteSearch(Context context) {}

    /**
     * Builds straight segments locally, with no network call, and never fails for lack of a road,
     * whereas AMap's RouteSearch asks its servers for a route along roads.
     */
    public DriveRouteResult calculateDriveRoute(DriveRouteQuery query) {
        FromAndTo ft = query.fromAndTo;
        if (ft == null || ft.from == null || ft.to == null) throw new IllegalArgumentException("route needs a start and an end");
        List<LatLonPoint> points = new ArrayList<>();
        points.add(ft.from);
        if (query.passedBy != null) points.addAll(query.passedBy);
        points.add(ft.to);
        List<DriveStep> steps = new ArrayList<>();
        for (int i = 1; i < points.size(); i++) {
            LatLonPoint a = points.get(i - 1), b = points.get(i);
            float d = AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()), new LatLng(b.getLatitude(), b.getLongitude()));
            steps.add(new DriveStep(d, d / AMapUtils.DRIVE_SPEED, List.of(a, b)));
        }
        return new DriveRouteResult(Collections.singletonList(new DrivePath(steps)));
    }

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;
        final List<LatLonPoint> passedBy;

        /**
         * The mode, avoidAreas and avoidRoad arguments are dropped, so they change nothing here,
         * unlike AMap, which routes by them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy, List<List<LatLonPoint>> avoidAreas, String avoidRoad) {
            this.fromAndTo = fromAndTo;
            this.passedBy = passedBy;
        }
    }
}
