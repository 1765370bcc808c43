/*
 * Binds the single FrameLayout fl of the activity_main layout, keeping the FrameLayout root
 * privately. Both inflate overloads pass the inflated root to bind, which throws if fl is absent.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout fl;

  private ActivityMainBinding(@NonNull FrameLayout rootView, @NonNull FrameLayout fl) {
    this.rootView = rootView;
    this.fl = fl;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, leaving the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the layout's own root comes back for bind to search.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // With one view to check, the labelled-break pattern is unnecessary; the lookup can also match
    // the root itself if it carries this ID.
    FrameLayout fl = rootView.findViewById(R.id.fl);
    if (fl == null) {
      throw new NullPointerException("Missing required view with ID: ".concat("fl"));
    }

    // The layout's root must be a FrameLayout, or this cast throws.
    return new ActivityMainBinding((FrameLayout) rootView, fl);
  }
}
