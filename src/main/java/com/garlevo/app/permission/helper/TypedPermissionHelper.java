/*
 * Typed layer over PermissionHelper that only forwards the host to it.
 */
package com.garlevo.app.permission.helper;

import androidx.annotation.NonNull;

public abstract class TypedPermissionHelper<T> extends PermissionHelper<T> {

    public TypedPermissionHelper(@NonNull T host) {
        super(host);
    }
}
