/*
 * Watches every activity's lifecycle through the platform callbacks, logs each event, and forwards
 * page events to the ActivityStackManager singleton only when the activity implements PageContext.
 * Pause events go to onAppPaused for every activity, PageContext or not. A count of started but
 * not yet stopped activities detects when the app goes to the background: when a stop brings the
 * count to zero, onAppBackground is called with the stopping activity.
 */
package com.garlevo.app.activity.listener

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.garlevo.app.core.base.PageContext
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.activity.ActivityStackManager

class ActivityLifecycleListener : Application.ActivityLifecycleCallbacks {
    /**
     * Goes up in onActivityStarted and down in onActivityStopped; for example, A starts (1), B
     * starts (2), A stops (1), B stops (0), and only that last stop reports the background.
     */
    private var startedActivityCount = 0;

    override fun onActivityPaused(activity: Activity) {
        LoggerTool.d(TAG, "onActivityPaused : ${activity.javaClass.name}")

        ActivityStackManager.getInstance().onAppPaused();
    }

    override fun onActivityStarted(activity: Activity) {
        LoggerTool.d(TAG, "onActivityStarted : ${activity.javaClass.name}")

        startedActivityCount++;
    }

    override fun onActivityDestroyed(activity: Activity) {
        LoggerTool.d(TAG, "onActivityDestroyed : ${activity.javaClass.name}")

        if (activity is PageContext) {
            ActivityStackManager.getInstance().onPageDestroyed(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        LoggerTool.d(TAG, "onActivitySaveInstanceState : ${activity.javaClass.name}")

        if (activity is PageContext) {
            ActivityStackManager.getInstance().saveState(activity, outState)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        LoggerTool.d(TAG, "onActivityStopped : ${activity.javaClass.name}")

        // The guard keeps the count from going negative when a stop has no matching start. A stray
        // stop at zero still reports the background again.
        if (startedActivityCount > 0) {
            startedActivityCount--;
        }

        if (startedActivityCount == 0) {
            LoggerTool.d(TAG, "前台到后台")

            ActivityStackManager.getInstance().onAppBackground(activity);
        }

        // For the last stopping activity, onAppBackground runs before onPageStopped.
        if (activity is PageContext) {
            ActivityStackManager.getInstance().onPageStopped(activity)
        }
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        LoggerTool.d(TAG, "onActivityCreated : ${activity.javaClass.name}")

        if (activity is PageContext) {
            ActivityStackManager.getInstance().onPageCreated(activity, bundle)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        LoggerTool.d(TAG, "onActivityResumed : ${activity.javaClass.name}")

        if (activity is PageContext) {
            ActivityStackManager.getInstance().onPageResumed(activity)
        }
    }

    companion object {
        const val TAG = "ActivityLifecycleListener";
    }
}
