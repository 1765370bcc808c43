// Stand-in for AMap's driving search result (replaces com.amap.api.services.route.DriveRouteResult of the AMap SDK):
// holds its paths and parcels them (paths, steps, points) flat.
package com.amap.api.services.route;

import android.os.Parcel;
import android.os.Parcelable;
import com.amap.api.services.core.LatLonPoint;
import java.util.ArrayList;
import java.util.List;

public class DriveRouteResult implements Parcelable {
    private final List<DrivePath> paths;

    public DriveRouteResult(List<DrivePath> paths) { this.paths = paths; }

    public List<DrivePath> getPaths() { return paths; }
    @Override public int describeContents() { return 0; }

    /**
     * Writes only each step's distance, duration and polyline points, path by path, and
     * createFromParcel reads them back in that order, while AMap's DriveRouteResult also parcels
     * further fields of the result and of its steps.
     */
    @Override public void writeToParcel(Parcel out, int flags) {
        out.writeInt(paths.size());
        for (DrivePath path : paths) {
            out.writeInt(path.getSteps().size());
            for (DriveStep s : path.getSteps()) {
                out.writeFloat(s.getDistance());
                out.writeFloat(s.getDuration());
                out.writeInt(s.getPolyline().size());
                for (LatLonPoint p : s.getPolyline()) {
                    out.writeDouble(p.getLatitude());
                    out.writeDouble(p.getLongitude());
                }
            }
        }
    }

    public static final Creator<DriveRouteResult> CREATOR = new Creator<DriveRouteResult>() {
        @Override public DriveRouteResult createFromParcel(Parcel in) {
            List<DrivePath> paths = new ArrayList<>();
            for (int i = in.readInt(); i > 0; i--) {
                List<DriveStep> steps = new ArrayList<>();
                for (int j = in.readInt(); j > 0; j--) {
                    float d = in.readFloat(), t = in.readFloat();
                    List<LatLonPoint> ps = new ArrayList<>();
                    for (int k = in.readInt(); k > 0; k--) ps.add(new LatLonPoint(in.readDouble(), in.readDouble()));
                    steps.add(new DriveStep(d, t, ps));
                }
                paths.add(new DrivePath(steps));
            }
            return new DriveRouteResult(paths);
        }

        @Override public DriveRouteResult[] newArray(int size) { return new DriveRouteResult[size]; }
    };
}
