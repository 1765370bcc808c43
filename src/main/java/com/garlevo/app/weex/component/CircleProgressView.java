/*
 * Draws a progress ring, with an optional outer circle and a centred percentage. Each setter
 * stores one style value and invalidates the view. setProgress either jumps straight to the new
 * value or animates shownProgress toward it over one second. onDraw works out all its geometry
 * from the view size, marginTop and the stroke widths on every pass. It reads only shownProgress,
 * so the ring and the number follow the animation rather than the target value.
 */
package com.garlevo.app.weex.component;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import com.taobao.weex.ui.component.WXComponent;

/**
 * Ring progress drawn by HLCircleProgressComponent: an outer circle, a background ring, the
 * progress arc from 12 o'clock and the centred progress number followed by the percent text.
 */
public class CircleProgressView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private WXComponent component;
    private boolean showAnimation;
    private boolean showProgressText = true;
    /**
     * Both sizes go straight to Paint.setTextSize, so they are in pixels.
     */
    private int progressTextSize = 40;
    private int percentTextSize = 20;
    private int circleColor = Color.LTGRAY;
    private int roundProgressColor = Color.BLUE;
    private int outerCircleColor = Color.TRANSPARENT;
    private float circleWidth = 10;
    private float outsideCircleWidth;
    private float betweenSpace;
    private int marginTop;
    private String percentText = "%";
    private float progress;
    /**
     * This is the value on screen, which trails progress while an animation runs. Each new
     * animation starts from it, so a setProgress call in the middle of a run continues from where
     * the ring is.
     */
    private float shownProgress;

    public CircleProgressView(Context context) {
        super(context);
    }

    public void holdComponent(WXComponent component) { this.component = component; }

    public void setShowAnimation(boolean show) { showAnimation = show; }

    public void setShowProgressText(boolean show) { showProgressText = show; invalidate(); }

    public void setProgressTextSize(int size) { progressTextSize = size; invalidate(); }

    public void setProgressPercentTextSize(int size) { percentTextSize = size; invalidate(); }

    public void setCircleColor(int color) { circleColor = color; invalidate(); }

    public void setRoundProgressColor(int color) { roundProgressColor = color; invalidate(); }

    public void setOuterCircleColor(int color) { outerCircleColor = color; invalidate(); }

    public void setCircleWidth(float width) { circleWidth = width; invalidate(); }

    public void setOutsideCircleWidth(float width) { outsideCircleWidth = width; invalidate(); }

    public void setBetweenSpace(float space) { betweenSpace = space; invalidate(); }

    public void setMarginTop(int margin) { marginTop = margin; invalidate(); }

    /**
     * null becomes an empty string, so onDraw always has a string to measure and draw.
     */
    public void setPercentText(String text) { percentText = text == null ? "" : text; invalidate(); }

    public void setProgress(float value) {
        progress = value;
        if (!showAnimation) {
            shownProgress = value;
            invalidate();
            return;
        }
        // Progress is on a 0–100 scale, as the sweep in onDraw shows. For example, going from 20
        // to 80 moves the arc's end from 72° to 288° over 1000 ms.
        ValueAnimator animator = ValueAnimator.ofFloat(shownProgress, value).setDuration(1000);
        animator.addUpdateListener(a -> { shownProgress = (float) a.getAnimatedValue(); invalidate(); });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The space below marginTop holds the circle, and the centre sits in its middle. For a
        // 200×240 view with marginTop 40, cx = 100 and cy = 40 + 100 = 140.
        float cx = getWidth() / 2f, cy = marginTop + (getHeight() - marginTop) / 2f;
        // This is the radius of the outer stroke's centre line, chosen so that the whole stroke
        // fits in the smaller side. With a side of 200 and outsideCircleWidth 8, outer = 100 − 4 =
        // 96.
        float outer = Math.min(getWidth(), getHeight() - marginTop) / 2f - outsideCircleWidth / 2;
        paint.setStyle(Paint.Style.STROKE);
        if (outsideCircleWidth > 0) {
            paint.setStrokeWidth(outsideCircleWidth);
            paint.setColor(outerCircleColor);
            canvas.drawCircle(cx, cy, outer, paint);
        }
        // Steps inward past the inner half of the outer stroke, the gap and half of the ring's own
        // stroke. With betweenSpace 6 and circleWidth 10, that gives 96 − 4 − 6 − 5 = 81.
        float r = outer - outsideCircleWidth / 2 - betweenSpace - circleWidth / 2;
        paint.setStrokeWidth(circleWidth);
        paint.setColor(circleColor);
        canvas.drawCircle(cx, cy, r, paint);
        paint.setColor(roundProgressColor);
        oval.set(cx - r, cy - r, cx + r, cy + r);
        // The arc starts at −90°, which is 12 o'clock, and sweeps clockwise 3.6° per progress
        // unit, so 25 draws a quarter.
        canvas.drawArc(oval, -90, 360 * shownProgress / 100, false, paint);
        if (!showProgressText) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        String number = String.valueOf(Math.round(shownProgress));
        paint.setTextSize(progressTextSize);
        float numberWidth = paint.measureText(number);
        paint.setTextSize(percentTextSize);
        // The number and the percent text are each measured at their own size, then centred
        // together as one run.
        float x = cx - (numberWidth + paint.measureText(percentText)) / 2;
        // Both share a baseline one third of the number's size below cy, which lowers the text so
        // that it sits roughly centred.
        canvas.drawText(percentText, x + numberWidth, cy + progressTextSize / 3f, paint);
        paint.setTextSize(progressTextSize);
        canvas.drawText(number, x, cy + progressTextSize / 3f, paint);
    }
}
