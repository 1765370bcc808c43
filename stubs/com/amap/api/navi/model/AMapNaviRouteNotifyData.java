// Stand-in type (replaces com.amap.api.navi.model.AMapNaviRouteNotifyData of the AMap navigation SDK): the stand-in navigation never reports one.
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
}
