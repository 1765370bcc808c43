/*
 * Gives typed access to the three text views of the next-order layout. inflate places the layout
 * into the given parent and binds that parent. bind succeeds only if tv_close, tv_jump and
 * tv_title are all found beneath the root; otherwise it throws with the first missing field name.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class ViewNextOrderBinding implements ViewBinding {
  /**
   * The searched root; for inflate, it is the caller's parent, so getRoot does not return a fresh
   * view.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView tvClose;

  @NonNull
  public final TextView tvJump;

  @NonNull
  public final TextView tvTitle;

  private ViewNextOrderBinding(@NonNull View rootView, @NonNull TextView tvClose,
      @NonNull TextView tvJump, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvClose = tvClose;
    this.tvJump = tvJump;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNextOrderBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_next_order, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNextOrderBinding bind(@NonNull View rootView) {
    // Holds the field name of the first view that could not be found.
    String missingId;
    // missingId is overwritten before each lookup, so on failure it names the one that returned
    // null, for example tvJump when tv_jump is absent.
    missingId: {
      missingId = "tvClose";
      TextView tvClose = rootView.findViewById(R.id.tv_close);
      if (tvClose == null) {
        break missingId;
      }

      missingId = "tvJump";
      TextView tvJump = rootView.findViewById(R.id.tv_jump);
      if (tvJump == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      return new ViewNextOrderBinding(rootView, tvClose, tvJump, tvTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
