/*
 * Contract through which helpers reach a fragment's activity-result listener map, set its one-shot
 * permission callback and pass it a URL to route after login.
 */
package com.garlevo.app.core.base;

import android.util.SparseArray;

import com.garlevo.app.mvp.ActivityResultListener;
import com.garlevo.app.permission.helper.PermissionHelper;

public interface FragmentCallbacks {
    /**
     * 获取在当前Fragment中的activity异步回调
     */
    SparseArray<ActivityResultListener> getActivityAsyncCallback();


    /**
     * 设置当前Fragment中的授权结果回调
     */
    void setRequestPermissionCallback(PermissionHelper.RequestListener permissionCallback);

    void onLoginSuccessBySpecialUrl(String specialUrl);

}
