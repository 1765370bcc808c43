/*
 * Binds the activity_base layout, a FrameLayout root holding an HBTitleBar, a FrameLayout and a
 * GarleVoLoadingView. inflate passes the inflated root to bind, which requires all three children
 * by ID and throws naming the first missing one, so holders exist only for complete layouts.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.HBTitleBar;
import com.garlevo.app.core.control.GarleVoLoadingView;
import com.tianmao.hlcd.R;

public final class ActivityBaseBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HBTitleBar hbTitleBar;

  @NonNull
  public final FrameLayout layContent;

  @NonNull
  public final GarleVoLoadingView lvLoading;

  private ActivityBaseBinding(@NonNull FrameLayout rootView, @NonNull HBTitleBar hbTitleBar,
      @NonNull FrameLayout layContent, @NonNull GarleVoLoadingView lvLoading) {
    this.rootView = rootView;
    this.hbTitleBar = hbTitleBar;
    this.layContent = layContent;
    this.lvLoading = lvLoading;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent: the root is returned unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityBaseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with the parent only guiding layout params; the addView below is the sole
    // attach path.
    View root = inflater.inflate(R.layout.activity_base, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityBaseBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout
    String missingId;
    // Three lookups in the order hbTitleBar, layContent, lvLoading; a null at any one skips the
    // rest and reaches the throw.
    missingId: {
      missingId = "hbTitleBar";
      HBTitleBar hbTitleBar = rootView.findViewById(R.id.hb_titleBar);
      if (hbTitleBar == null) {
        break missingId;
      }

      missingId = "layContent";
      FrameLayout layContent = rootView.findViewById(R.id.lay_content);
      if (layContent == null) {
        break missingId;
      }

      missingId = "lvLoading";
      GarleVoLoadingView lvLoading = rootView.findViewById(R.id.lv_loading);
      if (lvLoading == null) {
        break missingId;
      }

      // The root must be a FrameLayout for this cast to succeed.
      return new ActivityBaseBinding((FrameLayout) rootView, hbTitleBar, layContent, lvLoading);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
