// Stand-in for AMap's bounding box (replaces com.amap.api.maps.model.LatLngBounds of the AMap SDK): opaque, the stand-in map has no camera.
package com.amap.api.maps.model;

public final class LatLngBounds {
    LatLngBounds() {}

    public static final class Builder {
        public Builder include(LatLng p) { return this; }

        public LatLngBounds build() { return new LatLngBounds(); }
    }
}
