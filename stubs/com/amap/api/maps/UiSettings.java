// Stand-in for AMap's map UI settings (replaces com.amap.api.maps.UiSettings of the AMap SDK): holds its flag.
package com.amap.api.maps;

public class UiSettings {
    private boolean zoomControlsEnabled = true;

    public boolean isZoomControlsEnabled() { return zoomControlsEnabled; }
    public void setZoomControlsEnabled(boolean enabled) { zoomControlsEnabled = enabled; }
}
