/*
 * Notch provider that reports a notch only for one exact Build.MODEL string, sizes it as zero
 * width by the status bar height, and never reports it hidden.
 */
package com.garlevo.app.util.notch;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.garlevo.app.util.DeviceUtils;

public class PixelNotch extends NotchProvider {

  @Override
  public boolean hasNotch(Context context) {
    try {
      return TextUtils.equals("Pixel 3 XL", Build.MODEL);
    } catch (Exception e) {
      return false;
    }
  }

  @Override
  public int[] getNotchSize(Context context) {
    int height = 0;
    try {
      height = DeviceUtils.getStatusBarHeight(context);
    } catch (Exception e) {
    }
    int width = 0;
    return new int[]{width, height};
  }

  @Override
  public boolean isNotchHidden(Context context) {
    return false;
  }
}
