/*
 * Collects the eight views of the navigation top layout, including a NextTurnTipView from the
 * imported navigation library, behind final fields. Callers either inflate the layout straight
 * into a non-null parent, which is then bound as the root, or call bind on a view that already
 * contains those ids. bind checks the ids in declaration order and throws on the first one absent,
 * so a returned binding has every field set.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.amap.api.navi.view.NextTurnTipView;
import com.tianmao.hlcd.R;

public final class ViewNaviTopBinding implements ViewBinding {
  /**
   * Equal to the bound root, which is the parent container when the binding is created through
   * inflate.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivNaviClose;

  /**
   * Typed as the imported NextTurnTipView, so the view with id nextTurnTipView must be that class
   * or a subclass. Otherwise the assignment in bind fails with a ClassCastException rather than
   * the missing-view exception.
   */
  @NonNull
  public final NextTurnTipView nextTurnTipView;

  @NonNull
  public final TextView tvDistance;

  @NonNull
  public final TextView tvDistanceNextRoad;

  @NonNull
  public final TextView tvIn;

  @NonNull
  public final TextView tvLoading;

  @NonNull
  public final TextView tvNameNextRoad;

  @NonNull
  public final TextView tvTime;

  private ViewNaviTopBinding(@NonNull View rootView, @NonNull ImageView ivNaviClose,
      @NonNull NextTurnTipView nextTurnTipView, @NonNull TextView tvDistance,
      @NonNull TextView tvDistanceNextRoad, @NonNull TextView tvIn, @NonNull TextView tvLoading,
      @NonNull TextView tvNameNextRoad, @NonNull TextView tvTime) {
    this.rootView = rootView;
    this.ivNaviClose = ivNaviClose;
    this.nextTurnTipView = nextTurnTipView;
    this.tvDistance = tvDistance;
    this.tvDistanceNextRoad = tvDistanceNextRoad;
    this.tvIn = tvIn;
    this.tvLoading = tvLoading;
    this.tvNameNextRoad = tvNameNextRoad;
    this.tvTime = tvTime;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewNaviTopBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Rejects null with a NullPointerException whose message is just "parent", before the inflater
    // is touched.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.view_navi_top, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewNaviTopBinding bind(@NonNull View rootView) {
    // Holds the field name of the first view that could not be found.
    String missingId;
    // Lookups run in field order and the first null breaks out; if both tv_in and tv_time were
    // absent, only tvIn would be reported.
    missingId: {
      missingId = "ivNaviClose";
      ImageView ivNaviClose = rootView.findViewById(R.id.iv_navi_close);
      if (ivNaviClose == null) {
        break missingId;
      }

      missingId = "nextTurnTipView";
      // Unlike the other ids, this one is camelCase and matches the field name exactly.
      NextTurnTipView nextTurnTipView = rootView.findViewById(R.id.nextTurnTipView);
      if (nextTurnTipView == null) {
        break missingId;
      }

      missingId = "tvDistance";
      TextView tvDistance = rootView.findViewById(R.id.tv_distance);
      if (tvDistance == null) {
        break missingId;
      }

      missingId = "tvDistanceNextRoad";
      TextView tvDistanceNextRoad = rootView.findViewById(R.id.tv_distance_next_road);
      if (tvDistanceNextRoad == null) {
        break missingId;
      }

      missingId = "tvIn";
      TextView tvIn = rootView.findViewById(R.id.tv_in);
      if (tvIn == null) {
        break missingId;
      }

      missingId = "tvLoading";
      TextView tvLoading = rootView.findViewById(R.id.tv_loading);
      if (tvLoading == null) {
        break missingId;
      }

      missingId = "tvNameNextRoad";
      TextView tvNameNextRoad = rootView.findViewById(R.id.tv_name_next_road);
      if (tvNameNextRoad == null) {
        break missingId;
      }

      missingId = "tvTime";
      TextView tvTime = rootView.findViewById(R.id.tv_time);
      if (tvTime == null) {
        break missingId;
      }

      return new ViewNaviTopBinding(rootView, ivNaviClose, nextTurnTipView, tvDistance,
          tvDistanceNextRoad, tvIn, tvLoading, tvNameNextRoad, tvTime);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
