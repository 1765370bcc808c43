package com.garlevo.app.module.permission;

import java.util.List;

/**
 * Receives the permissions a request ended with (all of them when granted, the missing ones when denied).
 */
public interface PermissionResultListener {
    void onResult(List<String> permissions);
}
