/*
 * Builds an explicit Intent that names a fixed system component and carries this app's package
 * name as an extra. The package name is read from the helper's current activity, and nothing here
 * checks that the component exists on the device.
 */
package com.garlevo.app.permission.settings;

import android.content.ComponentName;
import android.content.Intent;

import com.garlevo.app.permission.helper.PermissionHelper;

/**
 * Opens the Huawei permission manager for this app.
 */
public class EmuiSettingsHelper extends PermissionSettingsHelper {

    public EmuiSettingsHelper(PermissionHelper helper) {
        super(helper);
    }

    @Override
    public Intent createIntent() {
        String pkg = getHelper().getActivity().getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.permissionmanager.ui.MainActivity"));
        intent.putExtra("packageName", pkg);
        return intent;
    }
}
