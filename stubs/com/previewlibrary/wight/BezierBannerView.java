// Stand-in for GPreview's dot indicator (com.previewlibrary.wight.BezierBannerView): a plain View.
package com.previewlibrary.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class BezierBannerView extends View {
    public BezierBannerView(Context context, AttributeSet attrs) { super(context, attrs); }
}
