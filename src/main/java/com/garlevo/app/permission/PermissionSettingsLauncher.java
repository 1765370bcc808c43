/*
 * Launches a permission-settings intent from the helper's activity through ActivityLauncher and
 * resumes the permission flow with action.proceed when the launched screen returns.
 */
package com.garlevo.app.permission;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.garlevo.app.core.control.SnackBarUtil;
import com.garlevo.app.mvp.ActivityResultListener;
import com.garlevo.app.permission.callback.PermissionAction;
import com.garlevo.app.permission.helper.ActivityPermissionHelper;
import com.garlevo.app.util.ActivityLauncher;
import com.garlevo.app.utility.log.LoggerTool;

public class PermissionSettingsLauncher extends ActivityPermissionHelper {

  public PermissionSettingsLauncher(Activity activity) {
    super(activity);
  }

  @Override
  public void startIntentForResult(Intent intent, int requestCode, final PermissionAction action) {
    // With no activity nothing is started and action is never called.
    if (getActivity() != null) {
      try {
        ActivityLauncher.startActivity(getActivity(), new ActivityResultListener() {
          @Override
          public void onActivityResult(boolean isSuccessful, Intent data, int requestCode) {
            // Proceeds on every result, whether or not the launched screen reports success.
            action.proceed();
          }
        }, intent, requestCode);
      } catch (ActivityNotFoundException e) {
        // A missing settings screen shows an alert instead, and action is not called, so the flow
        // does not resume from here.
        SnackBarUtil.alert(getActivity(), "启动权限设置界面失败!");
      } catch (Exception e) {
        LoggerTool.e(e.getMessage());
      }
    }
  }
}
