/*
 * Contract for a permission step that can be run, continued, and asked for its helper.
 */
package com.garlevo.app.permission.callback;

import com.garlevo.app.permission.helper.PermissionHelper;

public interface PermissionAction {
    void execute();

    PermissionHelper getHelper();

    void proceed();
}
