// Stand-in for AMap's icon factory (replaces com.amap.api.maps.model.BitmapDescriptorFactory of the AMap SDK).
package com.amap.api.maps.model;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(); }
}
