/*
 * Binds the setting_toast_layout layout, rooted at a RelativeLayout, to its toast container and
 * text. inflate builds the tree, adds it to parent only when asked and hands the tree's root to
 * bind, which casts it to RelativeLayout.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class SettingToastLayoutBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RelativeLayout toastLayout;

  @NonNull
  public final TextView toastTxt;

  private SettingToastLayoutBinding(@NonNull RelativeLayout rootView,
      @NonNull RelativeLayout toastLayout, @NonNull TextView toastTxt) {
    this.rootView = rootView;
    this.toastLayout = toastLayout;
    this.toastTxt = toastTxt;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingToastLayoutBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // toast_layout is checked before toast_txt, so with both absent the message ends in
    // "toastLayout"; toastLayout may be the root itself if the root carries that id.
    missingId: {
      id = R.id.toast_layout;
      missingId = "toastLayout";
      RelativeLayout toastLayout = rootView.findViewById(id);
      if (toastLayout == null) {
        break missingId;
      }

      id = R.id.toast_txt;
      missingId = "toastTxt";
      TextView toastTxt = rootView.findViewById(id);
      if (toastTxt == null) {
        break missingId;
      }

      // The root cast runs only after both lookups succeed, so a non-RelativeLayout root fails
      // with ClassCastException, not the missing-view message.
      return new SettingToastLayoutBinding((RelativeLayout) rootView, toastLayout, toastTxt);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SettingToastLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingToastLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the result as the layout's own root even when a parent is given, so the
    // cast in bind sees the RelativeLayout.
    View root = inflater.inflate(R.layout.setting_toast_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
