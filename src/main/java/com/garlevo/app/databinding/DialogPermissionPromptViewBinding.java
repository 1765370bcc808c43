/*
 * Binds the dialog_permission_prompt_view layout on a RelativeLayout root, exposing cancel and
 * confirm texts, an icons container, and prompt and title texts. inflate builds the tree and
 * passes its root to bind. bind finds each child by ID in a fixed order and throws
 * NullPointerException naming the first one not found. The fields are final, so the references
 * never change after construction.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class DialogPermissionPromptViewBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Declared as TextView though named as a button, so the cast in bind requires only that the view
   * is a TextView or a subclass.
   */
  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnConfirm;

  @NonNull
  public final LinearLayout layIcons;

  @NonNull
  public final TextView tvPrompt;

  @NonNull
  public final TextView tvTitle;

  private DialogPermissionPromptViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnConfirm, @NonNull LinearLayout layIcons,
      @NonNull TextView tvPrompt, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnConfirm = btnConfirm;
    this.layIcons = layIcons;
    this.tvPrompt = tvPrompt;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogPermissionPromptViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPermissionPromptViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If attachToParent is true and parent is null, the call ends in NullPointerException at
    // addView. With a non-null parent, the root is inflated detached and then added.
    View root = inflater.inflate(R.layout.dialog_permission_prompt_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPermissionPromptViewBinding bind(@NonNull View rootView) {
    String missingId;
    // findViewById searches rootView and all its descendants, so a matching ID anywhere in the
    // tree satisfies each check.
    missingId: {
      TextView btnCancel = (TextView) rootView.findViewById(R.id.btn_cancel);
      if (btnCancel == null) {
        missingId = "btnCancel";
        break missingId;
      }

      TextView btnConfirm = (TextView) rootView.findViewById(R.id.btn_confirm);
      if (btnConfirm == null) {
        missingId = "btnConfirm";
        break missingId;
      }

      LinearLayout layIcons = (LinearLayout) rootView.findViewById(R.id.lay_icons);
      if (layIcons == null) {
        missingId = "layIcons";
        break missingId;
      }

      TextView tvPrompt = (TextView) rootView.findViewById(R.id.tv_prompt);
      if (tvPrompt == null) {
        missingId = "tvPrompt";
        break missingId;
      }

      TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        missingId = "tvTitle";
        break missingId;
      }

      // Casts the given view to RelativeLayout, so passing a root of another type throws
      // ClassCastException.
      return new DialogPermissionPromptViewBinding((RelativeLayout) rootView, btnCancel, btnConfirm,
          layIcons, tvPrompt, tvTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
