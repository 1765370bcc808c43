/*
 * Binds the dialog_list_template layout, giving callers its button and title containers and its
 * prompt and title texts on a LinearLayout root. The inflate overloads build the views and defer
 * to bind. bind finds each child by ID and either returns a binding with all four set or throws
 * naming the first absent one.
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

import com.tianmao.hlcd.R;

public final class DialogListTemplateBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layButtons;

  @NonNull
  public final LinearLayout layTitle;

  @NonNull
  public final TextView tvPrompt;

  @NonNull
  public final TextView tvTitle;

  private DialogListTemplateBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layButtons, @NonNull LinearLayout layTitle,
      @NonNull TextView tvPrompt, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.layButtons = layButtons;
    this.layTitle = layTitle;
    this.tvPrompt = tvPrompt;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogListTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogListTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The third argument is always false here, and attaching is left to the addView call so the
    // same bind path runs either way.
    View root = inflater.inflate(R.layout.dialog_list_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogListTemplateBinding bind(@NonNull View rootView) {
    String missingId;
    // The checks run in the order layButtons, layTitle, tvPrompt, tvTitle. A break sets missingId
    // and skips the return, leaving the throw below as the only exit for an incomplete layout.
    missingId: {
      LinearLayout layButtons = (LinearLayout) rootView.findViewById(R.id.lay_buttons);
      if (layButtons == null) {
        missingId = "layButtons";
        break missingId;
      }

      LinearLayout layTitle = (LinearLayout) rootView.findViewById(R.id.lay_title);
      if (layTitle == null) {
        missingId = "layTitle";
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

      return new DialogListTemplateBinding((LinearLayout) rootView, layButtons, layTitle, tvPrompt,
          tvTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
