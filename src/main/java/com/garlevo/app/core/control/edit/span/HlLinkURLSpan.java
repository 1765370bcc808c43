/*
 * Clickable span that hands taps to its listener through the base class and draws its text with no
 * underline and, since super is not called, no link colour.
 */
package com.garlevo.app.core.control.edit.span;

import android.text.TextPaint;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 可点击的span，样式特点：去掉下划线
 */
public class HlLinkURLSpan extends HlBaseClickableSpan {

  public HlLinkURLSpan(View.OnClickListener listener) {
    super(listener);
  }

  @Override
  public void updateDrawState(@NonNull TextPaint ds) {
    ds.setUnderlineText(false);
  }
}
