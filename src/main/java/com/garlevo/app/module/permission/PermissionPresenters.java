package com.garlevo.app.module.permission;

import com.garlevo.app.permission.helper.PermissionHelper;

import java.util.List;

public class PermissionPresenters {

    public static PermissionPresenter createPresenter(PermissionHelper helper) {
        return new PermissionPresenter(helper);
    }

    /**
     * After a denial, no rationale offered means the user chose "don't ask again": only the settings
     * screen can grant it now.
     */
    public static boolean isPermanentlyDenied(PermissionHelper helper, List<String> deniedPermissions) {
        for (String permission : deniedPermissions) {
            if (!helper.shouldShowRationale(permission)) {
                return true;
            }
        }
        return false;
    }
}
