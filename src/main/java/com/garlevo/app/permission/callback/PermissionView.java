/*
 * View side of the permission flow: it shows denied permissions or a rationale, asks the system
 * for permissions, and exposes the hosting Activity.
 */
package com.garlevo.app.permission.callback;

import android.app.Activity;

import java.util.List;

import com.garlevo.app.mvp.MvpView;

public interface PermissionView extends MvpView<PermissionAction> {
    void showDeniedPermissions(List<String> perms);

    void requestPermissions(String... perms);

    void showRationale(String perm);

    Activity getContext();
}
