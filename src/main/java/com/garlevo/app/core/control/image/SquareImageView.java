/*
 * An image view that measures itself as a square whose side is the smaller of the two sizes
 * offered by its parent.
 */
package com.garlevo.app.core.control.image;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class SquareImageView extends AppCompatImageView {
    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * @see android.view.View#measure(int, int)
     */
    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int preferredWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int preferredHeight = MeasureSpec.getSize(heightMeasureSpec);

        // When one side is zero, for example width 400 and height 0, the larger side is used
        // instead, giving a 400x400 square.
        int size = Math.min(preferredWidth, preferredHeight);

        //如果用户没有设置具体的数据，用可测大小
        if (size <= 0) {
            size = Math.max(preferredWidth, preferredHeight);
        }

        if (size > 0) {
            final int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            setMeasuredDimension(measureSpec, measureSpec);
        } else {
            // Reached only when both offered sizes are zero, leaving the normal ImageView
            // measurement in place.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
