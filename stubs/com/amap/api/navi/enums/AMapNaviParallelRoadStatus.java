// Stand-in type (replaces com.amap.api.navi.enums.AMapNaviParallelRoadStatus of the AMap navigation SDK): never reported.
package com.amap.api.navi.enums;

public class AMapNaviParallelRoadStatus {
}
