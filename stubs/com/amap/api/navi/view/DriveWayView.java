// Stand-in for an AMap navigation widget (replaces com.amap.api.navi.view.DriveWayView of the AMap navigation SDK): a plain View.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class DriveWayView extends View {
    public DriveWayView(Context context, AttributeSet attrs) { super(context, attrs); }
}
