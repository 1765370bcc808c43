/*
 * Binds the normal_loading layout, whose root is a LinearLayout, to typed fields for its wait
 * animation, dialog container, close button and message. Unlike the parent-rooted bindings,
 * inflate builds a standalone view tree, optionally adds it to a parent and then binds that tree's
 * root. bind casts the given view to LinearLayout and fails on the first missing id.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.FlatButton;
import com.garlevo.app.core.control.layout.WaitAniLayout;
import com.tianmao.hlcd.R;

public final class NormalLoadingBinding implements ViewBinding {
  /**
   * The root view, always the LinearLayout itself.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout id is {@code aniWait}
   */
  @NonNull
  public final WaitAniLayout aniWait;

  /**
   * The layout id is {@code dialog_root}
   */
  @NonNull
  public final LinearLayout dialogRoot;

  /**
   * The layout id is {@code iv_close}
   */
  @NonNull
  public final FlatButton ivClose;

  /**
   * The layout id is {@code message1}
   */
  @NonNull
  public final TextView message1;

  private NormalLoadingBinding(@NonNull LinearLayout rootView, @NonNull WaitAniLayout aniWait,
      @NonNull LinearLayout dialogRoot, @NonNull FlatButton ivClose, @NonNull TextView message1) {
    this.rootView = rootView;
    this.aniWait = aniWait;
    this.dialogRoot = dialogRoot;
    this.ivClose = ivClose;
    this.message1 = message1;
  }

  /**
   * Narrows ViewBinding's View return type, so callers get the LinearLayout without a cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static NormalLoadingBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // The ids are checked as aniWait, dialogRoot, ivClose, message1, and the first missing one is
    // named; dialog_root may resolve to the root itself, since findViewById also matches the view
    // it is called on.
    missingId: {
      id = R.id.aniWait;
      missingId = "aniWait";
      WaitAniLayout aniWait = rootView.findViewById(id);
      if (aniWait == null) {
        break missingId;
      }

      id = R.id.dialog_root;
      missingId = "dialogRoot";
      LinearLayout dialogRoot = rootView.findViewById(id);
      if (dialogRoot == null) {
        break missingId;
      }

      id = R.id.iv_close;
      missingId = "ivClose";
      FlatButton ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.message1;
      missingId = "message1";
      TextView message1 = rootView.findViewById(id);
      if (message1 == null) {
        break missingId;
      }

      // The cast throws ClassCastException when bind is given a view that is not a LinearLayout,
      // even after all four ids were found.
      return new NormalLoadingBinding((LinearLayout) rootView, aniWait, dialogRoot, ivClose,
          message1);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static NormalLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, no layout params are built for the root and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static NormalLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false lets a non-null parent supply layout params while keeping
    // the returned view as the layout's own root, so bind receives the LinearLayout and not the
    // parent.
    View root = inflater.inflate(R.layout.normal_loading, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
