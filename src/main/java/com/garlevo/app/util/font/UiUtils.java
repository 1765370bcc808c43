/*
 * Static UI helpers: rebuild a Spannable keeping only link and color spans, read app resources and
 * strings, measure text height, reject null arguments, compare dotted version strings, and add the
 * status bar height to the title bar height.
 */
package com.garlevo.app.util.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.garlevo.app.AppContext;
import com.garlevo.app.core.control.edit.span.HtmlLinkURLSpan;
import com.garlevo.app.util.DeviceUtils;
import com.tianmao.hlcd.R;

public class UiUtils {

  /**
   * Empty text returns without touching the TextView, so it keeps whatever it showed before.
   */
  public static void setLinkedText(Spannable commentText, Context context, TextView textView) {
    if (TextUtils.isEmpty(commentText)) {
      return;
    }
    final Object[] spams = commentText.getSpans(0, commentText.length(), Object.class);
    // Copies the characters, then clears every span. Only URLSpans, re-created as HtmlLinkURLSpan
    // bound to the context, and ForegroundColorSpans are added back at their original ranges;
    // every other span type is dropped.
    final SpannableStringBuilder tempCommentText = new SpannableStringBuilder(commentText);
    tempCommentText.clearSpans();
    for (Object span : spams) {
      if (span instanceof URLSpan) {
        final URLSpan urlSpan = (URLSpan) span;
        span = new HtmlLinkURLSpan(urlSpan.getURL(), context);
        tempCommentText
            .setSpan(span, commentText.getSpanStart(urlSpan), commentText.getSpanEnd(urlSpan),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      } else if (span instanceof ForegroundColorSpan) {
        final ForegroundColorSpan colorSpan = (ForegroundColorSpan) span;
        tempCommentText.setSpan(colorSpan, commentText.getSpanStart(colorSpan),
            commentText.getSpanEnd(colorSpan),
            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
      }
    }

    textView.setText(tempCommentText);
  }

  public static Resources getAppResources() {
    return AppContext.getContext().getResources();
  }

  public static String getStringById(int nId) {
    return getAppResources().getString(nId);
  }

  public static float getTextHeight(final Paint paint) {
    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
    // Uses bottom minus top, the font's full extent, not ascent to descent.
    return Math.abs(fontMetrics.bottom - fontMetrics.top);
  }

  public static <T> T checkNotNull(final T obj, final String argumentName) {
    if (obj == null) {
      throw new IllegalArgumentException(argumentName + " should not be null!");
    }
    return obj;
  }

  /**
   * 判断version1 和 version2的大小
   */
  public static int compareVersion(String version1, String version2) {
    // Returns 1, 0 or -1. Parts are compared as integers, and a missing part counts as 0: 1.10 vs
    // 1.9 gives 1, and 1.2 vs 1.2.0 gives 0. A parse failure or null input returns -1, the same
    // result as smaller.
    int version = -1;
    try {
      String[] str_version1 = version1.split("\\.");
      String[] str_version2 = version2.split("\\.");
      if (str_version1 != null && str_version2 != null) {
        int length = Math.max(str_version1.length, str_version2.length);
        for (int i = 0; i < length; i++) {
          int temp_v1 = 0;
          int temp_v2 = 0;
          if (i < str_version1.length) {
            temp_v1 = Integer.parseInt(str_version1[i]);
          }
          if (i < str_version2.length) {
            temp_v2 = Integer.parseInt(str_version2[i]);
          }
          if (temp_v1 > temp_v2) {
            // 说明version1比version2大
            version = 1;
            break;
          } else if (temp_v1 == temp_v2) {
            // 说明version1和version2相等,则比较下一个数字
            version = 0;
            if (i == length - 1) {
              // 全部比较完了，则说明是相等的
              version = 0;
              break;
            }
          } else {
            // 说明version1比version2小
            version = -1;
            break;
          }
        }
      }
    } catch (Exception e) {
      //捕获异常,直接返回 -1
      version = -1;
    }
    return version;
  }

  public static int getTitleBarTotalHeight() {
    // Status bar height from DeviceUtils plus the title_bar_height dimension in pixels.
    return DeviceUtils.getStatusBarHeight(AppContext.getContext()) + AppContext.getContext().getResources()
            .getDimensionPixelSize(R.dimen.title_bar_height);
  }
}
