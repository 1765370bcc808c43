/*
 * Converts between dp and px using the display density of the app context.
 */
package com.garlevo.app.util;

import com.garlevo.app.AppContext;

public class DensityUtils {
    public static float dpToPx(float dpValue) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        // The added 0.5 rounds when dpToPxInt truncates; for example, 10.3dp at density 2 gives
        // 21.1, then 21.
        return ((dpValue * scale) + 0.5f);
    }

    public static int dpToPxInt(float dpValue) {
        return (int) dpToPx(dpValue);
    }


    public static float pxToDp(float pxValue) {
        final float scale = AppContext.getContext().getResources().getDisplayMetrics().density;
        return (pxValue / scale) + 0.5f;
    }

}
