/*
 * Binds the update_layout layout, rooted at a LinearLayout, to its close and update controls, an
 * image and several text views. inflate creates the tree without attaching it, adds it to parent
 * only when attachToParent is true and binds the tree's root. bind looks up six ids in a fixed
 * order, throws naming the first one not found beneath the root and casts the root last.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.FlatButton;
import com.tianmao.hlcd.R;

public final class UpdateLayoutBinding implements ViewBinding {
  /**
   * The root view, always the LinearLayout itself.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout id is {@code btnClose}
   */
  @NonNull
  public final FlatButton btnClose;

  /**
   * The layout id is {@code btnUpdate}
   */
  @NonNull
  public final TextView btnUpdate;

  /**
   * The layout id is {@code iv_update}
   */
  @NonNull
  public final ImageView ivUpdate;

  /**
   * The layout id is {@code txtUpdateInfo}
   */
  @NonNull
  public final TextView txtUpdateInfo;

  /**
   * The layout id is {@code txtUpdateRate}
   */
  @NonNull
  public final TextView txtUpdateRate;

  /**
   * The layout id is {@code txtVersion}
   */
  @NonNull
  public final TextView txtVersion;

  private UpdateLayoutBinding(@NonNull LinearLayout rootView, @NonNull FlatButton btnClose,
      @NonNull TextView btnUpdate, @NonNull ImageView ivUpdate, @NonNull TextView txtUpdateInfo,
      @NonNull TextView txtUpdateRate, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnUpdate = btnUpdate;
    this.ivUpdate = ivUpdate;
    this.txtUpdateInfo = txtUpdateInfo;
    this.txtUpdateRate = txtUpdateRate;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpdateLayoutBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // Six lookups run from btnClose to txtVersion and the break jumps to the throw; with
    // txtUpdateRate absent the message is "Missing required view with ID: txtUpdateRate", and
    // txtVersion is not checked.
    missingId: {
      id = R.id.btnClose;
      missingId = "btnClose";
      FlatButton btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnUpdate;
      missingId = "btnUpdate";
      // The views under these ids must be instances of the declared field types, or the implicit
      // casts on assignment throw ClassCastException instead of reaching the missing-view message.
      TextView btnUpdate = rootView.findViewById(id);
      if (btnUpdate == null) {
        break missingId;
      }

      // The ids mix camelCase and snake_case, but the reported names always follow the fields, so
      // iv_update is reported as "ivUpdate".
      id = R.id.iv_update;
      missingId = "ivUpdate";
      ImageView ivUpdate = rootView.findViewById(id);
      if (ivUpdate == null) {
        break missingId;
      }

      id = R.id.txtUpdateInfo;
      missingId = "txtUpdateInfo";
      TextView txtUpdateInfo = rootView.findViewById(id);
      if (txtUpdateInfo == null) {
        break missingId;
      }

      id = R.id.txtUpdateRate;
      missingId = "txtUpdateRate";
      TextView txtUpdateRate = rootView.findViewById(id);
      if (txtUpdateRate == null) {
        break missingId;
      }

      id = R.id.txtVersion;
      missingId = "txtVersion";
      TextView txtVersion = rootView.findViewById(id);
      if (txtVersion == null) {
        break missingId;
      }

      // The root cast comes last, so a root that is not a LinearLayout fails only after all six
      // children were found.
      return new UpdateLayoutBinding((LinearLayout) rootView, btnClose, btnUpdate, ivUpdate,
          txtUpdateInfo, txtUpdateRate, txtVersion);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static UpdateLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): a detached tree with no layout params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpdateLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here and adding the view separately below keeps the returned value as the
    // layout's own root for bind to cast.
    View root = inflater.inflate(R.layout.update_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
