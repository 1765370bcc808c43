/*
 * Binds the snack_bar layout, whose root is a single TextView, and exposes that view both through
 * getRoot and as tvSnackBarToast. inflate builds it detached, adds it to parent on request and
 * binds it.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class SnackBarBinding implements ViewBinding {
  /**
   * The root view, always the TextView itself.
   */
  @NonNull
  private final TextView rootView;

  /**
   * The layout id is {@code tv_snack_bar_toast}
   */
  @NonNull
  public final TextView tvSnackBarToast;

  private SnackBarBinding(@NonNull TextView rootView, @NonNull TextView tvSnackBarToast) {
    this.rootView = rootView;
    this.tvSnackBarToast = tvSnackBarToast;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackBarBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // A TextView has no children, so findViewById on it can only return the view itself; bind
    // therefore succeeds only on a TextView whose own id is tv_snack_bar_toast, and any other view
    // either breaks here or fails the cast below.
    missingId: {
      id = R.id.tv_snack_bar_toast;
      missingId = "tvSnackBarToast";
      TextView tvSnackBarToast = rootView.findViewById(id);
      if (tvSnackBarToast == null) {
        break missingId;
      }

      return new SnackBarBinding((TextView) rootView, tvSnackBarToast);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SnackBarBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackBarBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the TextView rather than parent is returned and bound; it is added
    // to parent only when attachToParent is set.
    View root = inflater.inflate(R.layout.snack_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
