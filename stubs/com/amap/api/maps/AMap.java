// Stand-in for the AMap map controller (replaces com.amap.api.maps.AMap of the AMap SDK): draws nothing, keeps the
// markers and polylines added and not yet removed, and reports the device's GPS fixes (LocationManager) as "my location".
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMyLocationChangeListener { void onMyLocationChange(Location location); }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
        void onCameraChangeFinish(CameraPosition position);
    }

    private final Context context;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private OnMyLocationChangeListener myLocationListener;
    private final LocationListener gps = this::report;

    AMap(Context context) { this.context = context; }

    public UiSettings getUiSettings() { return uiSettings; }
    public MyLocationStyle getMyLocationStyle() { return myLocationStyle; }
    public void setMyLocationStyle(MyLocationStyle style) { myLocationStyle = style; }
    public boolean isMyLocationEnabled() { return myLocationEnabled; }

    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == myLocationEnabled) return;
        myLocationEnabled = enabled;
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            // Only the device's GPS provider feeds the location layer here, whereas the AMap SDK
            // positions with its own location service.
            if (enabled) lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
            else lm.removeUpdates(gps);
        } catch (SecurityException | IllegalArgumentException e) {
            // no GPS provider or no location permission: the location layer gets no fixes
        }
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
        if (!myLocationEnabled) return;
        try {
            report(((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).getLastKnownLocation(LocationManager.GPS_PROVIDER));
        } catch (SecurityException | IllegalArgumentException e) {
            // no last fix to show
        }
    }

    private void report(Location location) {
        if (location != null && myLocationListener != null) myLocationListener.onMyLocationChange(location);
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options, polylines);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Returns every marker added and not yet removed, not just those on screen as the AMap SDK
     * does.
     */
    public List<Marker> getMapScreenMarkers() { return new ArrayList<>(markers); }
    public List<Polyline> getPolylines() { return new ArrayList<>(polylines); }
    /**
     * Both camera calls do nothing, unlike the AMap SDK, which moves the map view.
     */
    public void moveCamera(CameraUpdate update) {}
    public void animateCamera(CameraUpdate update) {}
}
