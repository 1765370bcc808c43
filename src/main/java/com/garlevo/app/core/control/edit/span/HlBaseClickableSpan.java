/*
 * A ClickableSpan that forwards taps on its text to the View.OnClickListener given to its
 * constructor, doing nothing when that listener is null.
 */
package com.garlevo.app.core.control.edit.span;

import android.text.style.ClickableSpan;
import android.view.View;

public class HlBaseClickableSpan extends ClickableSpan {
    private View.OnClickListener mOnClickListener;

    public HlBaseClickableSpan(View.OnClickListener listener) {
        mOnClickListener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (mOnClickListener != null) {
            mOnClickListener.onClick(widget);
        }
    }
}
