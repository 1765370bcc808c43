// Stand-in for AMap's navigation view options (replaces com.amap.api.navi.AMapNaviViewOptions of the AMap navigation SDK).
package com.amap.api.navi;

public class AMapNaviViewOptions {
    public void setLayoutVisible(boolean visible) {}

    public void setPointToCenter(double x, double y) {}
}
