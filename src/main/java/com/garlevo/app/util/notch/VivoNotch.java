/*
 * Notch provider that detectNotch picks when RomUtil.isVivo() is true. Presence comes from a
 * platform feature class looked up by reflection, and the size is a fixed 100 by 27 dp converted
 * to pixels.
 */
package com.garlevo.app.util.notch;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.garlevo.app.util.DensityUtils;
import com.garlevo.app.utility.log.LoggerTool;

import java.lang.reflect.Method;

public class VivoNotch extends NotchProvider {

  @Override
  public int[] getNotchSize(Context context) {
    int width = DensityUtils.dpToPxInt(100);
    int height = DensityUtils.dpToPxInt(27);
    return new int[]{width, height};
  }

  @Override
  @TargetApi(Build.VERSION_CODES.ECLAIR)
  public boolean hasNotch(Context context) {
    try {
      try {
        Class ftFeature = Class.forName("android.util.FtFeature");
        Method get = ftFeature.getMethod("isFeatureSupport", int.class);
        // The method is static, so the receiver is null; the feature code is passed as given.
        return (boolean) get.invoke(null, 0x00000020);
      } catch (ClassNotFoundException e) {
        LoggerTool.e("hasNotchInScreen ClassNotFoundException");
      } catch (NoSuchMethodException e) {
        LoggerTool.e("hasNotchInScreen NoSuchMethodException");
      } catch (Exception e) {
        LoggerTool.e("hasNotchInScreen Exception");
      }
    } catch (Throwable e) {
    }
    // A missing class or method, a failed call, or an Error caught by the outer block all yield
    // false.
    return false;
  }

  @Override
  public boolean isNotchHidden(Context context) {
    return false;
  }
}
