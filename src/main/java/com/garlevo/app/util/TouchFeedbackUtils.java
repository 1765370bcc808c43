/*
 * Gives views press and focus feedback. With a background, a color matrix filter darkens it and
 * the identity matrix restores it. Without a background, the view's opacity drops to 0.4 through a
 * zero-length fill-after animation. attachTouchFeedback installs both shared listeners. Two more
 * methods widen a child's touch target by installing a TouchDelegate on its parent.
 */
package com.garlevo.app.util;

import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.animation.AlphaAnimation;

public class TouchFeedbackUtils {
    /**
     * Rows are R, G, B and A in ColorMatrix layout, and the last column is an offset, so each
     * color channel loses 50 and alpha stays unchanged.
     */
    public static final float[] DARKEN_MATRIX = new float[]{
            1, 0, 0, 0, -50,
            0, 1, 0, 0, -50,
            0, 0, 1, 0, -50,
            0, 0, 0, 1, 0};

    public static final float[] RESET_MATRIX = new float[]{
            1, 0, 0, 0, 0,
            0, 1, 0, 0, 0,
            0, 0, 1, 0, 0,
            0, 0, 0, 1, 0};

    public static final View.OnFocusChangeListener FOCUS_LISTENER = (view, hasFocus)->{
        // Disabled views get no feedback on focus changes.
        if (!view.isEnabled()) {
            return;
        }

        if (hasFocus) {
            if (view.getBackground() != null) {
                view.getBackground().setColorFilter(new ColorMatrixColorFilter(DARKEN_MATRIX));
                view.setBackgroundDrawable(view.getBackground());
            } else
                applyFeedback(true, view);
        } else {
            if (view.getBackground() != null) {
                view.getBackground().setColorFilter(new ColorMatrixColorFilter(RESET_MATRIX));
                view.setBackgroundDrawable(view.getBackground());
            } else
                applyFeedback(false, view);
        }
    };

    static void dim(View v) {
        applyDimAnimation(v);
    }

    static void undim(View v) {
        applyClearAnimation(v);
    }

    private static void applyDimAnimation(View v) {
        View view = v;

        // Duration 0 with fillAfter keeps the view at 40% opacity until another animation replaces
        // it or clearAnimation runs.
        AlphaAnimation alphaDown = new AlphaAnimation(1.0f, 0.4f);
        alphaDown.setDuration(0);
        alphaDown.setFillAfter(true);
        view.startAnimation(alphaDown);
    }

    private static void applyClearAnimation(View v) {
        View view = v;

        // Going from 1.0 to 1.0, this replaces the dim animation and leaves the view fully opaque.
        AlphaAnimation alphaUp = new AlphaAnimation(1.0f, 1.0f);
        alphaUp.setDuration(0);
        alphaUp.setFillAfter(true);
        view.startAnimation(alphaUp);
    }

    public static void enlargeTouchArea(View view) {
        View parent = (View)view.getParent();
        // The hit rect is read in a runnable posted to the parent; for example, (10,10,50,50)
        // grows to (5,5,55,55).
        parent.post(new Runnable() {

            @Override
            public void run() {
                Rect r1 = new Rect();
                view.getHitRect(r1);
                r1.top -= 5;
                r1.bottom += 5;
                r1.left -= 5;
                r1.right += 5;
                // A parent holds a single TouchDelegate, so enlarging a second child of the same
                // parent replaces the first.
                parent.setTouchDelegate(new TouchDelegate(r1, view));
            }
        });
    }

    public static void expandTouchArea(View view, final int left, final int top, final int right, final int bottom) {
        View parent = (View)view.getParent();
        parent.post(new Runnable() {

            @Override
            public void run() {
                Rect r1 = new Rect();
                view.getHitRect(r1);
                // Margins are in pixels, one per side, in the parent's coordinates.
                r1.top -= top;
                r1.bottom += bottom;
                r1.left -= left;
                r1.right += right;
                parent.setTouchDelegate(new TouchDelegate(r1, view));
            }
        });
    }

    public static final View.OnTouchListener TOUCH_LISTENER = (v, evt)->{
        if (!v.isEnabled()) {
            return false;
        }

        // Only DOWN darkens. MOVE keeps the state, and every other action, such as UP or CANCEL,
        // restores the view.
        if ((evt.getAction() == MotionEvent.ACTION_DOWN)) {
            if (v.getBackground() != null) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(DARKEN_MATRIX));
                v.setBackgroundDrawable(v.getBackground());
            }
            else
                applyFeedback(true, v);
        } else if (evt.getAction() == MotionEvent.ACTION_MOVE) {
            // moves keep the current state
        } else {
            if (v.getBackground() != null) {
                v.getBackground().setColorFilter(new ColorMatrixColorFilter(RESET_MATRIX));
                v.setBackgroundDrawable(v.getBackground());
            }
            else
                applyFeedback(false, v);
        }
        //return false so the event can be handled by OnClickListener and OnLongClickListener
        return false;
    };

    public static void attachTouchFeedback(View view) {
        // Replaces any touch or focus listener already set on the view.
        view.setOnTouchListener(TOUCH_LISTENER);
        view.setOnFocusChangeListener(FOCUS_LISTENER);
    }

    private static void applyFeedback(boolean isPressed, View view) {
        if (null == view) {
            return;
        }

        // A view that is not attached has no handler, so no feedback is applied.
        Handler handler = view.getHandler();
        if (null == handler) {
            return;
        }

        // Any running dim is cleared, then the change is posted 100 ms later. On release, undim
        // runs before clearAnimation, so the view ends fully opaque with no animation left.
        view.clearAnimation();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if(isPressed) {
                    dim(view);
                } else {
                    undim(view);
                    view.clearAnimation();
                }
            }
        },100);
    }
}
