// Stand-in for AMap's icon handle (replaces com.amap.api.maps.model.BitmapDescriptor of the AMap SDK): holds the resource id.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) { this.resourceId = resourceId; }
}
