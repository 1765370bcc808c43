// Stand-in for AMap's navigation engine (replaces com.amap.api.navi.AMapNavi of the AMap navigation SDK): routes in a
// straight line from the last fix to the end point and, while navigating, reports the LocationManager's GPS fixes and
// the distance and time left along that line; no voice.
package com.amap.api.navi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.maps.AMapException;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviPoi;
import java.util.ArrayList;
import java.util.List;

public class AMapNavi {
    private static final float ARRIVED_METRES = 30;
    private static AMapNavi instance;
    private final LocationManager manager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final LocationListener gps = this::follow;
    private final List<LatLng> route = new ArrayList<>();
    private String endName;
    private Location lastFix;
    private int next;
    private boolean navigating;

    private AMapNavi(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static synchronized AMapNavi getInstance(Context context) throws AMapException {
        if (context == null) throw new AMapException("context is null");
        if (instance == null) instance = new AMapNavi(context);
        return instance;
    }

    public static synchronized void destroy() {
        if (instance == null) return;
        instance.stopNavi();
        instance.listeners.clear();
        instance = null;
    }

    public static boolean isTtsPlaying() { return false; }

    public void addAMapNaviListener(AMapNaviListener listener) {
        listeners.add(listener);
        main.post(() -> { if (listeners.contains(listener)) listener.onInitNaviSuccess(); });
    }

    /**
     * These three calls ignore their arguments: the listener is never called and the voice and
     * camera settings have no effect.
     */
    public void addParallelRoadListener(ParallelRoadListener listener) {}
    public void setUseInnerVoice(boolean inner, boolean withText) {}
    public void setCameraInfoUpdateEnabled(boolean enabled) {}

    public int strategyConvert(boolean congestion, boolean avoidSpeed, boolean avoidCost, boolean avoidHighway, boolean prioritiseHighway) {
        return (congestion ? 1 : 0) | (avoidSpeed ? 2 : 0) | (avoidCost ? 4 : 0) | (avoidHighway ? 8 : 0) | (prioritiseHighway ? 16 : 0);
    }

    /**
     * The strategy is ignored and the route is straight segments through the way points, and way
     * points without a coordinate are dropped.
     */
    public boolean calculateDriveRoute(NaviPoi from, NaviPoi to, List<NaviPoi> ways, int strategy) {
        route.clear();
        LatLng start = from != null ? from.getCoordinate() : null;
        if (start == null) {
            Location fix = lastFix;
            try {
                if (fix == null) fix = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission or no GPS: no start
            }
            if (fix != null) start = new LatLng(fix.getLatitude(), fix.getLongitude());
        }
        if (start == null || to == null || to.getCoordinate() == null) {
            AMapCalcRouteResult failure = new AMapCalcRouteResult();
            main.post(() -> { for (AMapNaviListener l : snapshot()) l.onCalculateRouteFailure(failure); });
            return false;
        }
        route.add(start);
        if (ways != null) for (NaviPoi w : ways) if (w.getCoordinate() != null) route.add(w.getCoordinate());
        route.add(to.getCoordinate());
        endName = to.getName();
        next = 1;
        main.post(() -> { for (AMapNaviListener l : snapshot()) l.onCalculateRouteSuccess(new AMapCalcRouteResult()); });
        return true;
    }

    public boolean startNavi(int naviType) {
        if (route.isEmpty()) return false;
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, gps, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            for (AMapNaviListener l : snapshot()) l.onGpsOpenStatus(false);
            return false;
        }
        navigating = true;
        for (AMapNaviListener l : snapshot()) l.onStartNavi(naviType);
        return true;
    }

    private void follow(Location fix) {
        lastFix = fix;
        if (!navigating) return;
        LatLng here = new LatLng(fix.getLatitude(), fix.getLongitude());
        while (next < route.size() - 1 && AMapUtils.calculateLineDistance(here, route.get(next)) < ARRIVED_METRES) next++;
        float step = AMapUtils.calculateLineDistance(here, route.get(next)), left = step;
        for (int i = next + 1; i < route.size(); i++) left += AMapUtils.calculateLineDistance(route.get(i - 1), route.get(i));
        NaviInfo info = new NaviInfo(endName, Math.round(step), Math.round(left), Math.round(left / AMapUtils.DRIVE_SPEED));
        AMapNaviLocation location = new AMapNaviLocation(fix);
        for (AMapNaviListener l : snapshot()) {
            l.onLocationChange(location);
            l.onNaviInfoUpdate(info);
        }
        if (left < ARRIVED_METRES) {
            stopNavi();
            route.clear();
            for (AMapNaviListener l : snapshot()) l.onArriveDestination();
        }
    }

    private List<AMapNaviListener> snapshot() { return new ArrayList<>(listeners); }

    public void stopNavi() {
        if (navigating) manager.removeUpdates(gps);
        navigating = false;
    }

    public void startSpeak() {}
    public void stopSpeak() {}
    /**
     * Speaks nothing and just reports true for any non-empty text.
     */
    public boolean playTTS(String text, boolean force) { return text != null && !text.isEmpty(); }
}
