// Stand-in for AMap's camera move (replaces com.amap.api.maps.CameraUpdate of the AMap SDK): opaque, the stand-in map has no camera.
package com.amap.api.maps;

public final class CameraUpdate {
    CameraUpdate() {}
}
