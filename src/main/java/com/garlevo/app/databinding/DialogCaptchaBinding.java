/*
 * Holds direct references to the views of the dialog_captcha layout so callers can reach them
 * without repeated lookups. Either inflate method builds the view tree and passes its root to
 * bind, which finds each required child by ID and stops at the first one that is absent. The
 * constructor only stores what bind found. The fields are final, and getRoot returns the same
 * FrameLayout that bind received.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.baidu.idl.face.platform.ui.widget.CircleImageView;
import com.garlevo.app.business.account.control.ViewCaptchaImage;
import com.garlevo.app.business.navi.control.SlideButton;
import com.tianmao.hlcd.R;

public final class DialogCaptchaBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CircleImageView civ;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final SlideButton sb;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final ViewCaptchaImage vci;

  /**
   * Private so that instances come only from bind, which has already checked that every reference
   * is non-null.
   */
  private DialogCaptchaBinding(@NonNull FrameLayout rootView, @NonNull CircleImageView civ,
      @NonNull ImageView ivClose, @NonNull SlideButton sb, @NonNull TextView tvDesc,
      @NonNull TextView tvTitle, @NonNull ViewCaptchaImage vci) {
    this.rootView = rootView;
    this.civ = civ;
    this.ivClose = ivClose;
    this.sb = sb;
    this.tvDesc = tvDesc;
    this.tvTitle = tvTitle;
    this.vci = vci;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogCaptchaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogCaptchaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout params for the root, and
    // attaching is done separately below. When attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.dialog_captcha, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogCaptchaBinding bind(@NonNull View rootView) {
    String missingId;
    // Lookups run in field order, and the first null jumps out of this labeled block with
    // missingId set, so only one absent view is ever reported. For example, a layout lacking
    // tv_desc yields "Missing required view with ID: tvDesc".
    missingId: {
      CircleImageView civ = (CircleImageView) rootView.findViewById(R.id.civ);
      if (civ == null) {
        missingId = "civ";
        break missingId;
      }

      ImageView ivClose = (ImageView) rootView.findViewById(R.id.iv_close);
      if (ivClose == null) {
        missingId = "ivClose";
        break missingId;
      }

      SlideButton sb = (SlideButton) rootView.findViewById(R.id.sb);
      if (sb == null) {
        missingId = "sb";
        break missingId;
      }

      TextView tvDesc = (TextView) rootView.findViewById(R.id.tv_desc);
      if (tvDesc == null) {
        missingId = "tvDesc";
        break missingId;
      }

      TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        missingId = "tvTitle";
        break missingId;
      }

      ViewCaptchaImage vci = (ViewCaptchaImage) rootView.findViewById(R.id.vci);
      if (vci == null) {
        missingId = "vci";
        break missingId;
      }

      // The cast assumes the layout root is a FrameLayout, and any other root type throws
      // ClassCastException here.
      return new DialogCaptchaBinding((FrameLayout) rootView, civ, ivClose, sb, tvDesc, tvTitle,
          vci);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
