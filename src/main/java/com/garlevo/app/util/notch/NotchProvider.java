/*
 * Base for per-ROM notch detection. detectNotch picks one subclass by ROM check, queries it once,
 * and caches the results in the static fields below.
 */
package com.garlevo.app.util.notch;

import android.content.Context;

import androidx.annotation.NonNull;

import com.garlevo.app.AppContext;
import com.garlevo.app.util.RomUtil;

/**
 * 针对刘海屏的统一处理类，检测是否存在刘海屏手机，以及获取刘海屏大小
 */
public abstract class NotchProvider {

  /**
   * 检测是否存在刘海屏
   *
   * @return true:存在 false:不存在
   */
  public abstract boolean hasNotch(Context context);

  /**
   * 获取刘海屏尺寸大小
   *
   * @return int[0]值为刘海宽度 int[1]值为刘海高度
   */
  public abstract int[] getNotchSize(Context context);

  /**
   * 是否隐藏刘海
   */
  public abstract boolean isNotchHidden(Context context);

  /**
   * Written only by detectNotch. When no ROM matches they keep their defaults or earlier values,
   * so detectNotch must run before they are read.
   */
  public static boolean hasNotch = false;
  public static int notchWidth = 0;
  public static int notchHeight = 0;

  @NonNull
  public static void detectNotch() {
    NotchProvider provider = null;

    // Checks run in this order and the first match wins.
    if (RomUtil.isEmui()) {
      provider = new HuaweiNotch();
    } else if (RomUtil.isOppo()) {
      provider = new OppoNotch();
    } else if (RomUtil.isVivo()) {
      provider = new VivoNotch();
    } else if (RomUtil.isMiui()) {
      provider = new MiuiNotch();
    } else if (RomUtil.isGoogle()) {
      provider = new PixelNotch();
    }

    if (provider == null) {
      return;
    }
    // The size is queried even without a notch, but it is then discarded and width and height are
    // set to 0.
    hasNotch = provider.hasNotch(AppContext.getContext());
    int[] tInts = provider.getNotchSize(AppContext.getContext());
    if (hasNotch) {
      notchWidth = tInts[0];
      notchHeight = tInts[1];
    } else {
      notchWidth = 0;
      notchHeight = 0;
    }

    if (hasNotch) {
      // A hidden notch zeroes only the height; the width is kept.
      if (provider.isNotchHidden(AppContext.getContext())) {
        notchHeight = 0;
      }
    }
  }
}
