/*
 * Default settings page used when no ROM check matches. It builds the app details intent for the
 * helper's activity, which must be non-null.
 */
package com.garlevo.app.permission.settings;

import android.content.Intent;

import androidx.annotation.NonNull;

import com.garlevo.app.permission.helper.PermissionHelper;

public class AppSettingsHelper extends PermissionSettingsHelper {

    public AppSettingsHelper(@NonNull PermissionHelper helper) {
        super(helper);
    }

    @Override
    public Intent createIntent() {
        return PermissionSettingsHelper.createAppDetailsIntent(getHelper().getActivity());
    }

}
