/*
 * Notch provider that detectNotch picks when RomUtil.isOppo() is true. Presence comes from a
 * system feature flag, and the size is a fixed width of 324 by the status bar height; the notch is
 * never reported hidden.
 */
package com.garlevo.app.util.notch;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.garlevo.app.util.DeviceUtils;
import com.garlevo.app.utility.log.LoggerTool;

public class OppoNotch extends NotchProvider {

  @Override
  public int[] getNotchSize(Context context) {
    int width = 272 + 52;
    int height = DeviceUtils.getStatusBarHeight(context);
    return new int[]{width, height};
  }

  @Override
  @TargetApi(Build.VERSION_CODES.ECLAIR)
  public boolean hasNotch(Context context) {

    try {
      PackageManager packageManager = context.getPackageManager();
      boolean hasNotch = false;
      hasNotch = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
      LoggerTool.i("hasNotchInScreen", "hasNotchInScreen :" + String.valueOf(hasNotch));
      return hasNotch;
    } catch (Exception e) {
      // Any exception from the package manager is treated as no notch.
      return false;
    }
  }

  @Override
  public boolean isNotchHidden(Context context) {
    return false;
  }
}
