// Stand-in for an AMap navigation widget (replaces com.amap.api.navi.view.TrafficProgressBar of the AMap navigation SDK): a plain View.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TrafficProgressBar extends View {
    public TrafficProgressBar(Context context, AttributeSet attrs) { super(context, attrs); }
}
