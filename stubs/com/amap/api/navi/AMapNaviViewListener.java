// Stand-in for AMap's navigation view callback (replaces com.amap.api.navi.AMapNaviViewListener of the AMap navigation
// SDK): the methods NaviActivity overrides; the plain stand-in view never calls them.
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();
    void onNaviCancel();
    boolean onNaviBackClick();
    void onNaviMapMode(int mode);
    void onNaviTurnClick();
    void onNextRoadClick();
    void onScanViewButtonClick();
    void onLockMap(boolean locked);
    void onNaviViewLoaded();
    void onMapTypeChanged(int type);
    void onNaviViewShowMode(int mode);
}
