// Stand-in for AMap's icon handle (replaces com.amap.api.maps.model.BitmapDescriptor of the AMap SDK): an opaque handle.
package com.amap.api.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {}
}
