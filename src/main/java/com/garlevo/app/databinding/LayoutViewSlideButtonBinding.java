/*
 * Binds the slide-button layout's image and two labels to typed fields, in the same parent-rooted
 * way as the safe-button binding. inflate places the layout's views inside the caller's parent and
 * binds that parent. bind resolves each id beneath the given view or throws naming the first one
 * it cannot find.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.image.SquareImageView;
import com.tianmao.hlcd.R;

public final class LayoutViewSlideButtonBinding implements ViewBinding {
  /**
   * Holds whatever view bind received; inflate passes the parent, so getRoot then returns that
   * parent.
   */
  @NonNull
  private final View rootView;

  /**
   * The layout id is {@code iv_slide}
   */
  @NonNull
  public final SquareImageView ivSlide;

  /**
   * Center label
   * <p>
   * The layout id is {@code tv_center}
   */
  @NonNull
  public final TextView tvCenter;

  /**
   * Right label
   * <p>
   * The layout id is {@code tv_right}
   */
  @NonNull
  public final TextView tvRight;

  private LayoutViewSlideButtonBinding(@NonNull View rootView,
      @NonNull SquareImageView ivSlide, @NonNull TextView tvCenter, @NonNull TextView tvRight) {
    this.rootView = rootView;
    this.ivSlide = ivSlide;
    this.tvCenter = tvCenter;
    this.tvRight = tvRight;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutViewSlideButtonBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // Lookups run iv_slide, tv_center, tv_right; the first null breaks here to the throw, so if
    // tv_center is absent the message ends in "tvCenter" and tv_right is never looked up.
    missingId: {
      id = R.id.iv_slide;
      missingId = "ivSlide";
      // Assigning the result to SquareImageView casts the found view, so a view of another type
      // under iv_slide throws ClassCastException rather than breaking out.
      SquareImageView ivSlide = rootView.findViewById(id);
      if (ivSlide == null) {
        break missingId;
      }

      id = R.id.tv_center;
      missingId = "tvCenter";
      TextView tvCenter = rootView.findViewById(id);
      if (tvCenter == null) {
        break missingId;
      }

      id = R.id.tv_right;
      missingId = "tvRight";
      TextView tvRight = rootView.findViewById(id);
      if (tvRight == null) {
        break missingId;
      }

      return new LayoutViewSlideButtonBinding(rootView, ivSlide, tvCenter,
          tvRight);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LayoutViewSlideButtonBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // With a non-null parent this two-argument inflate attaches the new views to it, which is why
    // bind is handed parent rather than an inflated view.
    inflater.inflate(R.layout.layout_view_slide_button, parent);
    return LayoutViewSlideButtonBinding.bind(parent);
  }
}
