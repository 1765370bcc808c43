// Stand-in for AMap's location client (replaces com.amap.api.location.AMapLocationClient of the AMap SDK): hands on to
// Android's LocationManager (GPS provider) and reports each fix, or the reason there is none, as an AMapLocation.
package com.amap.api.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private static final int NO_PERMISSION = 12, NO_GPS = 13;
    private final LocationManager manager;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;
    private final LocationListener gps = this::report;

    public AMapLocationClient(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        manager = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) { this.option = option; }
    public void setLocationListener(AMapLocationListener listener) { this.listener = listener; }

    public void startLocation() {
        if (started) return;
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            fail(NO_PERMISSION);
        } else if (manager == null || !manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            fail(NO_GPS);
        } else {
            started = true;
            // Only the GPS provider is used, with no minimum time or distance, so the option's
            // interval has no effect; AMap's client also locates by network and follows that
            // interval.
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
            Location last = option.isLocationCacheEnable() ? manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) : null;
            if (last != null) main.post(() -> { if (started) report(last); });
        }
    }

    private void fail(int code) {
        main.post(() -> { if (listener != null) listener.onLocationChanged(new AMapLocation(code)); });
    }

    private void report(Location fix) {
        if (option.isOnceLocation()) stopLocation();
        if (listener != null) listener.onLocationChanged(new AMapLocation(fix));
    }

    public void stopLocation() {
        if (started) manager.removeUpdates(gps);
        started = false;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
