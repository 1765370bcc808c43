/*
 * Builds an implicit Intent by action name, with this app's package name as an extra, so any
 * activity that declares this action can receive it.
 */
package com.garlevo.app.permission.settings;

import android.content.Intent;

import com.garlevo.app.permission.helper.PermissionHelper;

/**
 * Opens the MIUI app permission editor for this app.
 */
public class MiuiSettingsHelper extends PermissionSettingsHelper {

    public MiuiSettingsHelper(PermissionHelper helper) {
        super(helper);
    }

    @Override
    public Intent createIntent() {
        // The helper must hold an activity at this point; its package name identifies this app.
        String pkg = getHelper().getActivity().getPackageName();
        Intent intent = new Intent();
        intent.setAction("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", pkg);
        return intent;
    }
}
