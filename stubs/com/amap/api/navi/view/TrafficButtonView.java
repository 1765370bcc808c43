// Stand-in for an AMap navigation widget (replaces com.amap.api.navi.view.TrafficButtonView of the AMap navigation SDK): a plain View.
package com.amap.api.navi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TrafficButtonView extends View {
    public TrafficButtonView(Context context, AttributeSet attrs) { super(context, attrs); }
}
