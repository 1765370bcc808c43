/*
 * Binds the permission helper to an Activity. Rationale checks go through ActivityCompat, and the
 * activity itself is returned as the host. Settings screens are launched with
 * startActivityForResult, so the result arrives in that activity's onActivityResult.
 */
package com.garlevo.app.permission.helper;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.garlevo.app.permission.callback.PermissionAction;

public class ActivityPermissionHelper extends TypedPermissionHelper<Activity> {

    public ActivityPermissionHelper(Activity activity) {
        super(activity);
    }

    @Override
    public boolean shouldShowRationale(@NonNull String perm) {
        return ActivityCompat.shouldShowRequestPermissionRationale(getTarget(), perm);
    }

    @Override
    public Activity getActivity() {
        return getTarget();
    }

    @Override
    public void startIntentForResult(Intent intent, int requestCode, PermissionAction action) {
        getTarget().startActivityForResult(intent, requestCode);
    }

}
