/*
 * Starts activities from any context. When the given context is not a FragmentCallbacks host, it
 * falls back to the current top page, and it registers result listeners in that host keyed by
 * request code. It also suppresses the transition animation of the current page. A separate launch
 * method reports failure as false instead of throwing.
 */
package com.garlevo.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.garlevo.app.activity.ActivityStackManager;
import com.garlevo.app.core.base.FragmentCallbacks;
import com.garlevo.app.core.base.PageContext;
import com.garlevo.app.mvp.ActivityResultListener;

public class ActivityLauncher {
    public static void startActivity(Context context, ActivityResultListener listener, Intent intent, Integer requestCode) {
        startActivityWithCallback(context, listener, intent, requestCode, null);
    }

    public static void startActivityWithCallback(Context context, ActivityResultListener listener, Intent intent, Integer requestCode, Bundle bundle) {
        // A context that is not a FragmentCallbacks host is swapped for the current page's
        // activity. With no current page, the launch is dropped silently.
        if (!(context instanceof FragmentCallbacks)) {
            PageContext currentPageContext = ActivityStackManager.Companion.getInstance().getCurrentActivity();
            if (null != currentPageContext) {
                context = currentPageContext.getSelfContext();
            } else {
                context = null;
            }

            if (null == context) {
                return;
            }
        }

        if (!(context instanceof Activity)) {
            // Android needs NEW_TASK when an activity is started from a context that is not an
            // activity.
            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent, bundle);
        } else {
            if (listener == null || requestCode == null) {
                context.startActivity(intent, bundle);
            } else {
                // The listener is stored only for FragmentCallbacks hosts. It goes under the same
                // requestCode passed to startActivityForResult, so the host can match the returned
                // result to it.
                if (context instanceof FragmentCallbacks) {
                    FragmentCallbacks container = (FragmentCallbacks) context;
                    ((Activity) context).startActivityForResult(intent, requestCode, bundle);
                    container.getActivityAsyncCallback().put(requestCode, listener);
                }
            }
        }
    }

    public static void disableTransition() {
        PageContext pageContext = ActivityStackManager.Companion.getInstance().getCurrentActivity();
        if (null == pageContext) {
            return;
        }

        Activity activity = pageContext.getSelfContext();
        if (null == activity) {
            return;
        }

        // An embedded activity's transition is overridden on its parent; 0 for both animations
        // turns them off.
        if (null != activity.getParent()) {
            activity.getParent().overridePendingTransition(0, 0);
        } else {
            activity.overridePendingTransition(0, 0);
        }
    }

    /**
     * Any launch failure, such as no matching activity, prints the stack trace and yields false.
     */
    public static boolean startActivitySafely(Intent intent, Activity activity) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return false;
    }
}
