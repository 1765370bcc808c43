/*
 * Null-tolerant helpers that switch visibility between VISIBLE and GONE, pair the enabled state
 * with a 0.5 alpha dim, and shrink a TextView's text to fit a width. setViewVisible and
 * setViewsVisible delegate to showView and hideView.
 */
package com.garlevo.app.util;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 控件显示、可用状态与文字自适应的工具方法
 */
public class ViewUtils {

    public static void showView(View view) {
        if (view != null) view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        // GONE also gives up the view's layout space, unlike INVISIBLE.
        if (view != null) view.setVisibility(View.GONE);
    }

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setViewVisible(View view, boolean visible) {
        if (visible) showView(view); else hideView(view);
    }

    public static void setViewsVisible(boolean visible, View... views) {
        for (View view : views) setViewVisible(view, visible);
    }

    public static void setViewEnabled(View view, boolean enabled) {
        if (view == null) return;
        view.setEnabled(enabled);
        // Alpha follows the enabled flag, so a disabled view is drawn at half opacity. The
        // clickable state is left unchanged here, unlike in disableViewWithFade.
        view.setAlpha(enabled ? 1f : 0.5f);
    }

    public static void enableViewClickable(View view) {
        view.setEnabled(true);
        view.setClickable(true);
    }

    public static void enableViewWithFade(View view) {
        enableViewClickable(view);
        view.setAlpha(1f);
    }

    public static void disableViewWithFade(View view) {
        view.setEnabled(false);
        view.setClickable(false);
        view.setAlpha(0.5f);
    }

    /**
     * Only dims the view; it stays enabled and clickable.
     */
    public static void disableViewFadeOnly(View view) {
        view.setAlpha(0.5f);
    }

    /**
     * Shrinks the text size one sp at a time from maxSp down to minSp until the text fits maxWidthPx.
     */
    public static void autoSizeText(TextView textView, int maxWidthPx, int maxSp, int minSp) {
        if (textView == null) return;
        int sp = maxSp;
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        String text = textView.getText() == null ? "" : textView.getText().toString();
        // Each pass re-measures with the paint updated by the previous setTextSize. The loop stops
        // at minSp even if the text still overflows, and a maxWidthPx of 0 or less leaves the size
        // at maxSp. Example: with maxSp 18, minSp 12 and text that first fits at 15 sp, the size
        // ends at 15.
        while (sp > minSp && maxWidthPx > 0 && textView.getPaint().measureText(text) > maxWidthPx) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, --sp);
        }
    }
}
