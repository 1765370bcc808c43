/*
 * Folds Android permission names into shared group keys and turns them into readable names.
 * toGroupName merges related permissions into one key and, for any unlisted name, keeps the text
 * after the last dot. toGroupNames returns one key per input in input order, duplicates included.
 * toDisplayNames collapses repeats, so fine plus coarse location yields a single name.
 */
package com.garlevo.app.framework.permission;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Maps Android permissions to the group keys of the prompt config, and to names a user reads.
 */
public class PermissionGroups {

    /**
     * One group per permission, in the same order (callers pair them by index).
     */
    public static List<String> toGroupNames(String... permissions) {
        // An empty argument list gives an empty list, and repeated groups stay so indexes keep
        // lining up with the input.
        List<String> groups = new ArrayList<>();
        for (String permission : permissions) {
            groups.add(toGroupName(permission));
        }
        return groups;
    }

    /**
     * Names of the permissions' groups, each once; an unknown permission gives its system label.
     */
    public static List<String> toDisplayNames(Context context, String... permissions) {
        // A LinkedHashSet drops repeats but keeps first-seen order: CAMERA, RECORD_AUDIO, CAMERA
        // gives 相机, 麦克风.
        LinkedHashSet<String> names = new LinkedHashSet<>();
        for (String permission : permissions) {
            // A non-framework permission whose last segment equals a key, such as "x.CAMERA", also
            // maps to that group's name.
            switch (toGroupName(permission)) {
                case "CAMERA": names.add("相机"); break;
                case "CONTACTS": names.add("通讯录"); break;
                case "CALENDAR": names.add("日历"); break;
                case "LOCATION": names.add("位置信息"); break;
                case "READ_PHONE_STATE": names.add("电话"); break;
                case "STORAGE": names.add("存储"); break;
                case "AUDIO": names.add("麦克风"); break;
                default:
                    try {
                        PackageManager pm = context.getPackageManager();
                        // Other permissions use the label the system holds for them. If the lookup
                        // throws, for example for an undefined permission, the raw permission
                        // string is shown instead.
                        names.add(pm.getPermissionInfo(permission, 0).loadLabel(pm).toString());
                    } catch (Exception e) {
                        names.add(permission);
                    }
            }
        }
        return new ArrayList<>(names);
    }

    private static String toGroupName(String permission) {
        switch (permission) {
            case Manifest.permission.CAMERA:
                return "CAMERA";
            case Manifest.permission.READ_CONTACTS:
            case Manifest.permission.WRITE_CONTACTS:
            case Manifest.permission.GET_ACCOUNTS:
                return "CONTACTS";
            case Manifest.permission.READ_CALENDAR:
            case Manifest.permission.WRITE_CALENDAR:
                return "CALENDAR";
            case Manifest.permission.ACCESS_FINE_LOCATION:
            case Manifest.permission.ACCESS_COARSE_LOCATION:
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                return "LOCATION";
            case Manifest.permission.READ_PHONE_STATE:
            case Manifest.permission.CALL_PHONE:
                return "READ_PHONE_STATE";
            case Manifest.permission.READ_EXTERNAL_STORAGE:
            case Manifest.permission.WRITE_EXTERNAL_STORAGE:
                return "STORAGE";
            case Manifest.permission.RECORD_AUDIO:
                return "AUDIO";
            default:
                // Unlisted names keep their last segment: android.permission.BODY_SENSORS becomes
                // BODY_SENSORS. A name without a dot is returned whole, since lastIndexOf gives -1
                // and substring starts at 0.
                return permission.substring(permission.lastIndexOf('.') + 1);
        }
    }
}
