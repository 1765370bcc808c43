// Stand-in for a route calculation outcome (replaces com.amap.api.navi.model.AMapCalcRouteResult of the AMap navigation SDK).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
}
