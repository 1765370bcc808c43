/*
 * Opens a settings screen for a result, or continues a pending permission action.
 */
package com.garlevo.app.permission.settings;

import com.garlevo.app.permission.callback.PermissionAction;

public interface PermissionIntentListener {
    void startSettingsForResult(int requestCode, PermissionAction action);

    void runAction(PermissionAction action);
}
