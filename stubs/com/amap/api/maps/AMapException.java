// Stand-in for AMap's checked exception (replaces com.amap.api.maps.AMapException of the AMap SDK).
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) { super(message); }
}
