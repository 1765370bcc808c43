/*
 * Settings page for the ROMs that PermissionSettingsHelper.create routes here. It builds the
 * standard app details intent for the package of the helper's activity.
 */
package com.garlevo.app.permission.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.garlevo.app.permission.helper.PermissionHelper;

public class AlternateSettingsHelper extends PermissionSettingsHelper {

    public AlternateSettingsHelper(PermissionHelper helper) {
        super(helper);
    }

    @Override
    public Intent createIntent() throws ActivityNotFoundException {
        return PermissionSettingsHelper.createAppDetailsIntent(getHelper().getActivity());
    }
}
