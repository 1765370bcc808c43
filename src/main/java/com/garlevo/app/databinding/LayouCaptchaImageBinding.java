/*
 * Binds the layou_captcha_image layout, which is inflated straight into a caller-supplied parent
 * rather than as a standalone tree. inflate attaches the layout's views to parent and then binds
 * against parent, so the parent itself becomes the root returned by getRoot. The child lookups
 * then search within that parent. There is no parent-free overload, so a container must exist
 * before inflating.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class LayouCaptchaImageBinding implements ViewBinding {
  /**
   * Typed as plain View since the root is whatever container was passed to inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivIconCenter;

  @NonNull
  public final ImageView ivReload;

  @NonNull
  public final TextView tvReload;

  @NonNull
  public final View vCivShadow;

  @NonNull
  public final View vLine;

  private LayouCaptchaImageBinding(@NonNull View rootView, @NonNull ImageView ivIconCenter,
      @NonNull ImageView ivReload, @NonNull TextView tvReload, @NonNull View vCivShadow,
      @NonNull View vLine) {
    this.rootView = rootView;
    this.ivIconCenter = ivIconCenter;
    this.ivReload = ivReload;
    this.tvReload = tvReload;
    this.vCivShadow = vCivShadow;
    this.vLine = vLine;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayouCaptchaImageBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Enforces the non-null contract at runtime, failing with the message parent before any
    // inflation happens.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches to a non-null root, so the layout's views become children
    // of parent.
    inflater.inflate(R.layout.layou_captcha_image, parent);
    return bind(parent);
  }

  @NonNull
  public static LayouCaptchaImageBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      ImageView ivIconCenter = (ImageView) rootView.findViewById(R.id.iv_icon_center);
      if (ivIconCenter == null) {
        missingId = "ivIconCenter";
        break missingId;
      }

      ImageView ivReload = (ImageView) rootView.findViewById(R.id.iv_reload);
      if (ivReload == null) {
        missingId = "ivReload";
        break missingId;
      }

      TextView tvReload = (TextView) rootView.findViewById(R.id.tv_reload);
      if (tvReload == null) {
        missingId = "tvReload";
        break missingId;
      }

      View vCivShadow = rootView.findViewById(R.id.v_civ_shadow);
      if (vCivShadow == null) {
        missingId = "vCivShadow";
        break missingId;
      }

      View vLine = rootView.findViewById(R.id.v_line);
      if (vLine == null) {
        missingId = "vLine";
        break missingId;
      }

      // There is no cast on the root, so bind accepts any View that contains all five IDs.
      return new LayouCaptchaImageBinding(rootView, ivIconCenter, ivReload, tvReload, vCivShadow,
          vLine);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
