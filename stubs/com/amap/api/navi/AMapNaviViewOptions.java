// Stand-in for AMap's navigation view options (replaces com.amap.api.navi.AMapNaviViewOptions of the AMap navigation SDK).
package com.amap.api.navi;

public class AMapNaviViewOptions {
    private boolean layoutVisible = true;
    private double centerX = 0.5, centerY = 0.5;

    public void setLayoutVisible(boolean visible) { layoutVisible = visible; }

    public void setPointToCenter(double x, double y) {
        centerX = x;
        centerY = y;
    }
}
