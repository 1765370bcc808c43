// Stand-in for AMap's camera move (replaces com.amap.api.maps.CameraUpdate of the AMap SDK): holds its target or bounds.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    public final LatLng target;
    public final LatLngBounds bounds;
    public final int[] padding;

    CameraUpdate(LatLng target, LatLngBounds bounds, int... padding) {
        this.target = target;
        this.bounds = bounds;
        this.padding = padding;
    }
}
