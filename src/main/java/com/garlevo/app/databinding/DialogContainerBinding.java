/*
 * Wraps the dialog_container layout: a LinearLayout root holding a header image and a lay_content
 * LinearLayout. inflate produces the tree and bind looks up both children, throwing with the field
 * name of whichever is missing first.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class DialogContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivHeader;

  @NonNull
  public final LinearLayout layContent;

  private DialogContainerBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivHeader,
      @NonNull LinearLayout layContent) {
    this.rootView = rootView;
    this.ivHeader = ivHeader;
    this.layContent = layContent;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogContainerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here parent only informs the layout params, and the view is added to it below when asked,
    // which needs parent to be non-null.
    View root = inflater.inflate(R.layout.dialog_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogContainerBinding bind(@NonNull View rootView) {
    String missingId;
    // ivHeader is checked before layContent, so if both IDs are absent the message names ivHeader.
    missingId: {
      ImageView ivHeader = (ImageView) rootView.findViewById(R.id.iv_header);
      if (ivHeader == null) {
        missingId = "ivHeader";
        break missingId;
      }

      LinearLayout layContent = (LinearLayout) rootView.findViewById(R.id.lay_content);
      if (layContent == null) {
        missingId = "layContent";
        break missingId;
      }

      // The root is cast to LinearLayout, so bind must be given this layout's root rather than one
      // of its children.
      return new DialogContainerBinding((LinearLayout) rootView, ivHeader, layContent);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
