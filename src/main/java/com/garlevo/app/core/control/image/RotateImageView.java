/*
 * An image view that draws its drawable rotated by an angle in degrees read from the
 * RotateImageView attributes or set later through setAngle. It sizes itself to the bounding box of
 * the rotated drawable, and it draws the drawable directly around the view centre instead of going
 * through the ImageView drawing.
 */
package com.garlevo.app.core.control.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.tianmao.hlcd.R;

public class RotateImageView extends AppCompatImageView {

    private int mAngle;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RotateImageView);

        // Reads the first attribute of the styleable as the angle in degrees, defaulting to 0 when
        // it is absent.
        mAngle = typedArray.getInteger(0, 0);

        typedArray.recycle();
    }

    public int getAngle() {
        return mAngle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getDrawable() == null) {
            return;
        }
        canvas.save();
        // The angle is reduced modulo 360 (450 becomes 90) and the rotation pivots on the view
        // centre.
        canvas.rotate(mAngle % 360, getWidth() / 2, getHeight() / 2);
        getDrawable().draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (getDrawable() == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int drawableWidth = getDrawable().getIntrinsicWidth();
        int drawableHeight = getDrawable().getIntrinsicHeight();

        double drawableRotateRad = Math.toRadians(mAngle);
        // Width and height of the rotated box come from the usual bounding-box formula, for
        // example a 100x50 drawable at 90 degrees measures 50x100, and at 45 degrees both sides
        // come out about 106.
        int measureWidth = (int) (Math.abs(drawableWidth * Math.cos(drawableRotateRad)) + Math.abs(drawableHeight * Math.sin(drawableRotateRad)));
        int measureHeight = (int) (Math.abs(drawableWidth * Math.sin(drawableRotateRad)) + Math.abs(drawableHeight * Math.cos(drawableRotateRad)));
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // super runs first so ImageView's own measuring happens, then its result is replaced by
        // the rotated size, which ignores the parent's limits.
        setMeasuredDimension(measureWidth, measureHeight);
    }

    public void setAngle(int angle) {
        mAngle = angle;
        // Only redraws; the size measured for the old angle stays until something requests a new
        // layout.
        invalidate();
    }

}
