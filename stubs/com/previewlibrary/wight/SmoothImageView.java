// Stand-in for GPreview's animated image view (com.previewlibrary.wight.SmoothImageView): a plain ImageView, transitions end at once.
package com.previewlibrary.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SmoothImageView extends ImageView {
    public interface OnTransformListener { void onTransformCompleted(); }

    public SmoothImageView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void transformOut(OnTransformListener listener) {
        if (listener != null) listener.onTransformCompleted();
    }
}
