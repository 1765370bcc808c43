/*
 * Notch provider that detectNotch picks when RomUtil.isMiui() is true, reading the size from named
 * platform dimen resources and presence from a system property; it never reports the notch hidden.
 */
package com.garlevo.app.util.notch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.garlevo.app.util.SystemPropertyUtil;

public class MiuiNotch extends NotchProvider {

  @Override
  public int[] getNotchSize(Context context) {
    int width = 0;
    int height = 0;
    String version = Build.VERSION.RELEASE;
    try {
      // getIdentifier returns 0 for an unknown dimen, so each dimension stays 0 unless found; an
      // exception keeps whatever was read before it.
      int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
      if (resourceId > 0) {
        height = context.getResources().getDimensionPixelSize(resourceId);
      }
      int resIdWidth = context.getResources().getIdentifier("notch_width", "dimen", "android");
      if (resIdWidth > 0) {
        width = context.getResources().getDimensionPixelSize(resIdWidth);
      }
    } catch (Exception e) {
    }
    return new int[]{width, height};
  }

  @Override
  @TargetApi(Build.VERSION_CODES.ECLAIR)
  public boolean hasNotch(Context context) {
    boolean ret = false;
    try {
      String version = Build.VERSION.RELEASE;
      Integer val = SystemPropertyUtil.getSystemPropertyInt(context, "ro.miui.notch", 0);
      // Only a property value of exactly 1 counts; the default 0 or any exception gives false.
      ret = val == 1;
    } catch (Exception e) {
    }
    return ret;
  }

  @Override
  public boolean isNotchHidden(Context context) {
    return false;
  }
}
