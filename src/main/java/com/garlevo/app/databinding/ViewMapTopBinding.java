/*
 * Binds the four views of the map top layout, one image and three text views, after inflating that
 * layout directly into a caller's parent. inflate checks the parent, attaches the views to it and
 * passes the parent to bind. Every lookup in bind must succeed, or it throws naming the first
 * missing field.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class ViewMapTopBinding implements ViewBinding {
  /**
   * Holds the view that bind searched; for inflate, this is the supplied parent.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivStartNavi;

  @NonNull
  public final TextView tvAddress;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvStartNavi;

  private ViewMapTopBinding(@NonNull View rootView, @NonNull ImageView ivStartNavi,
      @NonNull TextView tvAddress, @NonNull TextView tvDistance, @NonNull TextView tvStartNavi) {
    this.rootView = rootView;
    this.ivStartNavi = ivStartNavi;
    this.tvAddress = tvAddress;
    this.tvDistance = tvDistance;
    this.tvStartNavi = tvStartNavi;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewMapTopBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches immediately, so the returned binding's root is parent, and repeated calls on one
    // parent add duplicate ids.
    inflater.inflate(R.layout.view_map_top, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewMapTopBinding bind(@NonNull View rootView) {
    // Holds the field name of the first view that could not be found.
    String missingId;
    // Any null lookup breaks out with missingId naming that view; for instance, a missing
    // tv_distance gives a message ending in tvDistance.
    missingId: {
      missingId = "ivStartNavi";
      ImageView ivStartNavi = rootView.findViewById(R.id.iv_start_navi);
      if (ivStartNavi == null) {
        break missingId;
      }

      missingId = "tvAddress";
      TextView tvAddress = rootView.findViewById(R.id.tv_address);
      if (tvAddress == null) {
        break missingId;
      }

      missingId = "tvDistance";
      TextView tvDistance = rootView.findViewById(R.id.tv_distance);
      if (tvDistance == null) {
        break missingId;
      }

      missingId = "tvStartNavi";
      TextView tvStartNavi = rootView.findViewById(R.id.tv_start_navi);
      if (tvStartNavi == null) {
        break missingId;
      }

      return new ViewMapTopBinding(rootView, ivStartNavi, tvAddress, tvDistance, tvStartNavi);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
