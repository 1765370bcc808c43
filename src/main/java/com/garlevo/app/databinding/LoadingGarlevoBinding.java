/*
 * Binds the loading layout's constraint Group, image, progress bar and label to typed fields. As
 * in the two bindings before it, inflate puts the views inside the caller's parent and binds that
 * parent. bind throws, naming the first required id it cannot find beneath the given view.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class LoadingGarlevoBinding implements ViewBinding {
  /**
   * Set to the view passed to bind, which after inflate is the caller's parent rather than a view
   * from loading_garlevo.
   */
  @NonNull
  private final View rootView;

  /**
   * A ConstraintLayout Group is a helper rather than a drawn view; changing its visibility applies
   * to the views it references in the layout.
   */
  @NonNull
  public final Group groupChild;

  @NonNull
  public final ImageView ivLoading;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final TextView tvLoading;

  private LoadingGarlevoBinding(@NonNull View rootView, @NonNull Group groupChild,
      @NonNull ImageView ivLoading, @NonNull ProgressBar pbLoading, @NonNull TextView tvLoading) {
    this.rootView = rootView;
    this.groupChild = groupChild;
    this.ivLoading = ivLoading;
    this.pbLoading = pbLoading;
    this.tvLoading = tvLoading;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static LoadingGarlevoBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // The order is groupChild, ivLoading, pbLoading, tvLoading; a failure at pb_loading reports
    // "pbLoading" even if tv_loading is also absent.
    missingId: {
      id = R.id.group_child;
      missingId = "groupChild";
      Group groupChild = rootView.findViewById(id);
      if (groupChild == null) {
        break missingId;
      }

      id = R.id.iv_loading;
      missingId = "ivLoading";
      ImageView ivLoading = rootView.findViewById(id);
      if (ivLoading == null) {
        break missingId;
      }

      id = R.id.pb_loading;
      missingId = "pbLoading";
      ProgressBar pbLoading = rootView.findViewById(id);
      if (pbLoading == null) {
        break missingId;
      }

      id = R.id.tv_loading;
      missingId = "tvLoading";
      TextView tvLoading = rootView.findViewById(id);
      if (tvLoading == null) {
        break missingId;
      }

      return new LoadingGarlevoBinding(rootView, groupChild, ivLoading, pbLoading,
          tvLoading);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static LoadingGarlevoBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked explicitly because @NonNull is not enforced at run time and bind has nothing to
    // search without a parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.loading_garlevo, parent);
    return LoadingGarlevoBinding.bind(parent);
  }
}
