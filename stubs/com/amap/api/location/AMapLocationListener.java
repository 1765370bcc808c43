// Stand-in for AMap's location callback (replaces com.amap.api.location.AMapLocationListener of the AMap SDK).
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
