package com.garlevo.app.module.permission.checker;

import android.content.Context;

import androidx.core.content.PermissionChecker;

/**
 * Before Android M permissions come with the install, but app ops can still deny them.
 */
public class LegacyPermissionChecker {

    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (PermissionChecker.checkSelfPermission(context, permission) != PermissionChecker.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
