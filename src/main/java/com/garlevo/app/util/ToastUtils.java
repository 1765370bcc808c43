/*
 * Both public methods funnel into show, which builds a short toast on the application context and
 * runs it on the main thread: inline when already there, or through a Handler bound to the main
 * looper.
 */
package com.garlevo.app.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast提示，可在任意线程调用（切回主线程显示）
 */
public class ToastUtils {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void showToast(String text, Context context) {
        show(text, context, false);
    }

    public static void showToastCentered(String text, Context context) {
        show(text, context, true);
    }

    private static void show(String text, Context context, boolean centered) {
        if (context == null || text == null) return;
        // If getApplicationContext returns null, the given context is used as it is.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Runnable r = () -> {
            Toast toast = Toast.makeText(app, text, Toast.LENGTH_SHORT);
            if (centered) toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        };
        // Calling on the main thread shows the toast at once; from any other thread it is queued
        // on MAIN.
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else MAIN.post(r);
    }
}
