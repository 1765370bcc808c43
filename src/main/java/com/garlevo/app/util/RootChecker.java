/*
 * isRooted checks Build.TAGS first and then walks PATHS in order, returning true on the first hit.
 * A null TAGS value is passed over rather than failing, and false means no check matched.
 */
package com.garlevo.app.util;

import android.os.Build;

import java.io.File;

/**
 * 检测设备是否已root：系统构建标签为test-keys，或常见位置存在su/Superuser
 */
public class RootChecker {

    private static final String[] PATHS = {"/system/app/Superuser.apk", "/sbin/su", "/system/bin/su", "/system/xbin/su",
            "/data/local/xbin/su", "/data/local/bin/su", "/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/su/bin/su"};

    public static boolean isRooted() {
        String tags = Build.TAGS;
        if (tags != null && tags.contains("test-keys")) return true;
        for (String path : PATHS) {
            if (new File(path).exists()) return true;
        }
        return false;
    }
}
