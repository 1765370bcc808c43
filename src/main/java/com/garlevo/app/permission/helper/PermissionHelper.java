/*
 * Base for permission helpers bound to a host object. Subclasses supply the Activity, the
 * rationale check and how to start an intent for a result. This class keeps the host and two
 * listener slots, and it issues the system permission request. Listeners are only stored and
 * returned here; whoever reads them decides when they fire.
 */
package com.garlevo.app.permission.helper;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import java.util.List;

import com.garlevo.app.permission.callback.PermissionAction;

public abstract class PermissionHelper<T> {
    private T target;
    private GrantListener grantListener;
    RequestListener requestListener;

    public PermissionHelper(@NonNull T object) {
        this.target = object;
    }

    public void setRequestListener(RequestListener listener) {
        this.requestListener = listener;
    }

    @NonNull
    public T getTarget() {
        return target;
    }

    public GrantListener getGrantListener() {
        return grantListener;
    }

    public abstract boolean shouldShowRationale(@NonNull String perm);


    public RequestListener getRequestListener() {
        return this.requestListener;
    }

    public void setGrantListener(GrantListener listener) {
        this.grantListener = listener;
    }

    /**
     * Returns without asking when there is no Activity. Every request uses request code 1, so the
     * result handler must expect that code.
     */
    public void requestPermissions(String[] perms) {
        if (getActivity() == null) {
            return;
        }

        ActivityCompat.requestPermissions(getActivity(), perms, 1);
    }

    public abstract Activity getActivity();

    public abstract void startIntentForResult(Intent intent, int requestCode, PermissionAction action);


    public interface RequestListener {
        void onPermissionsResult(@NonNull String[] perms);
    }


    public interface GrantListener {

        void onGranted(List<String> perms);

        void onDenied(List<String> perms);
    }
}
