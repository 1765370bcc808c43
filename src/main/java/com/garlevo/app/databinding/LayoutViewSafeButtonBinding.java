/*
 * Binds the three views of the layout_view_safe_button layout, a frame, an icon and a label, to
 * typed fields. inflate adds the layout's views directly into the caller's parent and then calls
 * bind on that parent, so the parent becomes the binding's root. bind looks each id up beneath the
 * given view and throws on the first one it cannot find.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class LayoutViewSafeButtonBinding implements ViewBinding {
  /**
   * Holds the view given to bind; after inflate this is the caller's parent, not a view from the
   * layout.
   */
  @NonNull
  private final View rootView;

  /**
   * The layout id is {@code fl_tip}
   */
  @NonNull
  public final FrameLayout flTip;

  /**
   * The layout id is {@code iv_icon}
   */
  @NonNull
  public final ImageView ivIcon;

  /**
   * The layout id is {@code tv_tip}
   */
  @NonNull
  public final TextView tvTip;

  private LayoutViewSafeButtonBinding(@NonNull View rootView, @NonNull FrameLayout flTip,
      @NonNull ImageView ivIcon, @NonNull TextView tvTip) {
    this.rootView = rootView;
    this.flTip = flTip;
    this.ivIcon = ivIcon;
    this.tvTip = tvTip;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewSafeButtonBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // Any missing view breaks to the throw below, naming the first absent field in lookup order:
    // with iv_icon and tv_tip both absent the message ends in "ivIcon".
    missingId: {
      id = R.id.fl_tip;
      missingId = "flTip";
      FrameLayout flTip = rootView.findViewById(id);
      if (flTip == null) {
        break missingId;
      }

      id = R.id.iv_icon;
      missingId = "ivIcon";
      ImageView ivIcon = rootView.findViewById(id);
      if (ivIcon == null) {
        break missingId;
      }

      id = R.id.tv_tip;
      missingId = "tvTip";
      TextView tvTip = rootView.findViewById(id);
      if (tvTip == null) {
        break missingId;
      }

      return new LayoutViewSafeButtonBinding(rootView, flTip, ivIcon, tvTip);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LayoutViewSafeButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The annotation is not enforced at run time, so a null parent is rejected here with the
    // message "parent", because bind needs the parent to search.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.layout_view_safe_button, parent);
    return LayoutViewSafeButtonBinding.bind(parent);
  }
}
