// Stand-in for a route calculation outcome (replaces com.amap.api.navi.model.AMapCalcRouteResult of the AMap navigation SDK).
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    private final int errorCode;
    private final String errorDetail;

    public AMapCalcRouteResult(int errorCode, String errorDetail) {
        this.errorCode = errorCode;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() { return errorCode; }
    public String getErrorDetail() { return errorDetail; }
}
