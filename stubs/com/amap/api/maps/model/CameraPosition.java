// Stand-in for AMap's camera state (replaces com.amap.api.maps.model.CameraPosition of the AMap SDK): a type only,
// the stand-in views never move a camera.
package com.amap.api.maps.model;

public final class CameraPosition {
}
