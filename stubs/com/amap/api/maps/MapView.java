// Stand-in for the AMap map view (replaces com.amap.api.maps.MapView of the AMap SDK): a plain FrameLayout holding one AMap.
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final AMap map;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new AMap(context);
    }

    public AMap getMap() { return map; }
    public void onCreate(Bundle state) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() { map.setMyLocationEnabled(false); }
    public void onSaveInstanceState(Bundle state) {}
}
