// Stand-in for AMap's location fix (replaces com.amap.api.location.AMapLocation of the AMap SDK): an Android Location
// with an error code (0 = a fix).
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final int errorCode;

    public AMapLocation(Location fix) {
        super(fix);
        errorCode = 0;
    }

    public AMapLocation(int errorCode) {
        super("lbs");
        this.errorCode = errorCode;
    }

    public int getErrorCode() { return errorCode; }
}
