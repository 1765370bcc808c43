/*
 * Binds the progress bar and image of the wait animation layout, whose root is a RelativeLayout.
 * Unlike bindings that inflate into a parent, inflation here creates a detached root and attaches
 * it only on request. bind then finds both children and casts the root.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class WaitAnimLayoutBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, so getRoot returns the layout's own root without a cast.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ProgressBar aniCircle;

  @NonNull
  public final ImageView imgAni;

  private WaitAnimLayoutBinding(@NonNull RelativeLayout rootView, @NonNull ProgressBar aniCircle,
      @NonNull ImageView imgAni) {
    this.rootView = rootView;
    this.aniCircle = aniCircle;
    this.imgAni = imgAni;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitAnimLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root stays detached and the caller must add it to a hierarchy.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitAnimLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here; parent only supplies layout params for the root, and
    // attachment is done below with addView.
    View root = inflater.inflate(R.layout.wait_anim_layout, parent, false);
    // With attachToParent true, parent must be non-null, or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitAnimLayoutBinding bind(@NonNull View rootView) {
    // Holds the field name of the first view that could not be found.
    String missingId;
    missingId: {
      missingId = "aniCircle";
      ProgressBar aniCircle = rootView.findViewById(R.id.aniCircle);
      if (aniCircle == null) {
        break missingId;
      }

      missingId = "imgAni";
      ImageView imgAni = rootView.findViewById(R.id.imgAni);
      if (imgAni == null) {
        break missingId;
      }

      // The cast requires rootView to be a RelativeLayout; any other root fails here with a
      // ClassCastException even after both children were found.
      return new WaitAnimLayoutBinding((RelativeLayout) rootView, aniCircle, imgAni);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
