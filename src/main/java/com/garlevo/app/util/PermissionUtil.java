package com.garlevo.app.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 系统权限设置页跳转
 */
public class PermissionUtil {

    /**
     * Asks the system to exempt this app from battery optimisation; falls back to the optimisation list.
     */
    public static void openBatteryWhitelistSettings(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName()));
        if (!DeviceUtils.canHandleIntent(activity, intent)) {
            intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
        }
        activity.startActivity(intent);
    }
}
