/*
 * Binds the snack_bar_network layout, rooted at a LinearLayout, to an icon and two text views. The
 * one-argument inflate delegates with no parent. The three-argument form inflates detached, adds
 * the result to parent on request and binds the new root, which bind casts to LinearLayout after
 * finding all three ids.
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

import com.tianmao.hlcd.R;

public final class SnackBarNetworkBinding implements ViewBinding {
  /**
   * The root view, always the LinearLayout itself.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout id is {@code iv}
   */
  @NonNull
  public final ImageView iv;

  /**
   * The layout id is {@code view_snack_network_error_reload}
   */
  @NonNull
  public final TextView viewSnackNetworkErrorReload;

  /**
   * The layout id is {@code view_snack_network_error_toast}
   */
  @NonNull
  public final TextView viewSnackNetworkErrorToast;

  private SnackBarNetworkBinding(@NonNull LinearLayout rootView, @NonNull ImageView iv,
      @NonNull TextView viewSnackNetworkErrorReload, @NonNull TextView viewSnackNetworkErrorToast) {
    this.rootView = rootView;
    this.iv = iv;
    this.viewSnackNetworkErrorReload = viewSnackNetworkErrorReload;
    this.viewSnackNetworkErrorToast = viewSnackNetworkErrorToast;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SnackBarNetworkBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // The lookups go iv, then the reload text, then the toast text, and the first failure breaks
    // to the throw; a layout lacking only view_snack_network_error_toast reports
    // "viewSnackNetworkErrorToast", and the two views already found are dropped.
    missingId: {
      id = R.id.iv;
      missingId = "iv";
      ImageView iv = rootView.findViewById(id);
      if (iv == null) {
        break missingId;
      }

      id = R.id.view_snack_network_error_reload;
      missingId = "viewSnackNetworkErrorReload";
      TextView viewSnackNetworkErrorReload = rootView.findViewById(id);
      if (viewSnackNetworkErrorReload == null) {
        break missingId;
      }

      id = R.id.view_snack_network_error_toast;
      missingId = "viewSnackNetworkErrorToast";
      TextView viewSnackNetworkErrorToast = rootView.findViewById(id);
      if (viewSnackNetworkErrorToast == null) {
        break missingId;
      }

      // The cast happens only after all three lookups succeed, so a wrong root type surfaces as
      // ClassCastException, not as a missing-view message.
      return new SnackBarNetworkBinding((LinearLayout) rootView, iv, viewSnackNetworkErrorReload,
          viewSnackNetworkErrorToast);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static SnackBarNetworkBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, so the view is neither attached nor given layout
    // params from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SnackBarNetworkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating detached keeps the LinearLayout as the returned view; attaching is done separately
    // below so bind still gets that root and not parent.
    View root = inflater.inflate(R.layout.snack_bar_network, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
