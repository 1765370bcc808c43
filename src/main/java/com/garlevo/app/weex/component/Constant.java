/*
 * String keys grouped in two nested interfaces: names for a location feature and a point
 * parameter, and map event names.
 */
package com.garlevo.app.weex.component;

public class Constant {

    public interface Name {
        String GEOLOCATION = "geolocation";
        String HL_POINTS_PARAMS = "point";
    }

    public interface EVENT {
        String DRAG_CHANGE = "dragend";
        String ZOOM_CHANGE = "zoomchange";
        String SEND_MAP_INFO = "calculateRouteSuccess";
    }
}
