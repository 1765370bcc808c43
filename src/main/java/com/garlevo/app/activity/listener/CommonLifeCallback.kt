/*
 * Handles app-wide transitions. Coming back to the foreground with a positive time flushes pending
 * pushes. Going to the background may queue a config update task and always empties the
 * installed-package cache.
 */
package com.garlevo.app.activity.listener

import android.app.Activity
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.configure.ConfigUpdateTask
import com.garlevo.app.configure.VersionConfigManager
import com.garlevo.app.core.base.PageContext
import com.garlevo.app.task.TaskExecutor
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.utility.log.LoggerTool

class CommonLifeCallback : BaseLifeCallback() {
    override fun onEnterForeground(page: PageContext?, time: Long) {
        // A time of zero or less skips the flush entirely.
        if (time > 0) {
            LoggerTool.v(TAG, "后台进入前台");
            PushManager.flushPendingPushes();
        }
    }

    override fun onEnterBackground(activity: Activity) {
        LoggerTool.v(TAG, "前台进入后台");

        // refresh the config file at most once per minute
        if (System.currentTimeMillis() - VersionConfigManager.getInstance().lastUpdateConfigFileTime > 60000L) {
            TaskExecutor.getInstance().submit(ConfigUpdateTask(VersionConfigManager.getInstance()));
        }

        // Because the cache is cleared here, package lookups after the app returns start from an
        // empty cache.
        DeviceUtils.installedPackageCache.clear();
    }

    companion object {
        const val TAG = "HLCommonLifeCallback";
    }
}
