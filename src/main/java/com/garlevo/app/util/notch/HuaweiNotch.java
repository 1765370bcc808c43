/*
 * Notch provider that detectNotch picks when RomUtil.isEmui() is true. Presence and size come from
 * a vendor class loaded by name through reflection, and the hidden state comes from a secure
 * setting.
 */
package com.garlevo.app.util.notch;

import android.content.Context;
import android.provider.Settings;

import com.garlevo.app.utility.log.LoggerTool;

import java.lang.reflect.Method;

public class HuaweiNotch extends NotchProvider {

  @Override
  public int[] getNotchSize(Context context) {
    // Returned as {0, 0} when the vendor class or method is absent or the call fails; failures are
    // logged, not thrown.
    int[] result = new int[]{0, 0};
    try {
      try {
        ClassLoader cl = context.getClassLoader();
        Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
        Method get = HwNotchSizeUtil.getMethod("getNotchSize");
        // The Class object is passed as receiver, which reflection ignores for a static method;
        // the returned array is passed on as is.
        return (int[]) get.invoke(HwNotchSizeUtil);
      } catch (ClassNotFoundException e) {
        LoggerTool.e("test", "getNotchSize ClassNotFoundException");
      } catch (NoSuchMethodException e) {
        LoggerTool.e("test", "getNotchSize NoSuchMethodException");
      } catch (Exception e) {
        LoggerTool.e("test", "getNotchSize Exception");
      }
    } catch (Throwable e) {
    }
    return result;
  }

  @Override
  public boolean hasNotch(Context context) {
    try {
      try {
        ClassLoader cl = context.getClassLoader();
        Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
        Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
        return (boolean) get.invoke(HwNotchSizeUtil);
      } catch (ClassNotFoundException e) {
        LoggerTool.e("test", "hasNotchInScreen ClassNotFoundException");
      } catch (NoSuchMethodException e) {
        LoggerTool.e("test", "hasNotchInScreen NoSuchMethodException");
      } catch (Exception e) {
        LoggerTool.e("test", "hasNotchInScreen Exception");
      }
    } catch (Throwable e) {
    }
    // Any lookup or call failure means no notch.
    return false;
  }

  @Override
  public boolean isNotchHidden(Context context) {
    // A setting value of 1 counts as hidden; a missing setting defaults to 0, not hidden.
    return Settings.Secure.getInt(context.getContentResolver(), "display_notch_status", 0) == 1;
  }
}
