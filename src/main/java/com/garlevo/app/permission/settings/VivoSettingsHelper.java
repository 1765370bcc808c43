/*
 * Builds an explicit Intent for a fixed system component with this app's package name as an extra
 * taken from the helper's activity. Whether that component is installed is not checked here, so
 * starting the Intent is left to the caller.
 */
package com.garlevo.app.permission.settings;

import android.content.ComponentName;
import android.content.Intent;

import com.garlevo.app.permission.helper.PermissionHelper;

/**
 * Opens the Vivo permission manager for this app.
 */
public class VivoSettingsHelper extends PermissionSettingsHelper {

    public VivoSettingsHelper(PermissionHelper helper) {
        super(helper);
    }

    @Override
    public Intent createIntent() {
        String pkg = getHelper().getActivity().getPackageName();
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.SoftPermissionDetailActivity"));
        intent.putExtra("packagename", pkg);
        return intent;
    }
}
