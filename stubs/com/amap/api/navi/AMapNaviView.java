// Stand-in for AMap's navigation map view (replaces com.amap.api.navi.AMapNaviView of the AMap navigation SDK): a plain
// FrameLayout that keeps its options.
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import com.amap.api.maps.AMap;

public class AMapNaviView extends FrameLayout {
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();

    public AMapNaviView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void onCreate(Bundle state) {}
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() {}
    public void onSaveInstanceState(Bundle state) {}
    /**
     * The listener is dropped, so its callbacks never fire, unlike the AMap SDK view, which calls
     * it.
     */
    public void setAMapNaviViewListener(AMapNaviViewListener listener) {}
    public void setOnCameraChangeListener(AMap.OnCameraChangeListener listener) {}
    public AMapNaviViewOptions getViewOptions() { return viewOptions; }
    public void setViewOptions(AMapNaviViewOptions options) { viewOptions = options; }
    public void setShowMode(int mode) {}
    public void setLazyDriveWayView(View v) {}
    public void setLazyNextTurnTipView(View v) {}
    public void setLazyTrafficButtonView(View v) {}
    public void setLazyTrafficProgressBarView(View v) {}
    public void setLazyZoomInIntersectionView(View v) {}
    public void setLazyOverviewButtonView(View v) {}
}
