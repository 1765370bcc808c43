/*
 * Binds nine views of the activity_map layout, including a map library's MapView, several custom
 * controls, a nested ConstraintLayout and a Space, to typed final fields beneath a private
 * CoordinatorLayout root. Both inflate overloads feed the inflated root to bind, which looks up
 * every ID in the alphabetical order of the field names and calls the private constructor only
 * when all nine are present. The first ID not found stops binding with a NullPointerException that
 * names that field.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.amap.api.maps.MapView;
import com.garlevo.app.business.navi.control.MapExpandView;
import com.garlevo.app.business.navi.control.MapTopView;
import com.garlevo.app.business.navi.control.NextView;
import com.garlevo.app.business.navi.control.SlideButton;
import com.garlevo.app.core.control.SafeButton;
import com.tianmao.hlcd.R;

public final class ActivityMapBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final ConstraintLayout cl;

  @NonNull
  public final ImageView ivLocation;

  @NonNull
  public final MapTopView mapTopView;

  @NonNull
  public final MapView mapView;

  @NonNull
  public final MapExpandView mev;

  @NonNull
  public final NextView nv;

  @NonNull
  public final SafeButton safeButton;

  @NonNull
  public final SlideButton sb;

  @NonNull
  public final Space spaceTop;

  private ActivityMapBinding(@NonNull CoordinatorLayout rootView, @NonNull ConstraintLayout cl,
      @NonNull ImageView ivLocation, @NonNull MapTopView mapTopView, @NonNull MapView mapView,
      @NonNull MapExpandView mev, @NonNull NextView nv, @NonNull SafeButton safeButton,
      @NonNull SlideButton sb, @NonNull Space spaceTop) {
    this.rootView = rootView;
    this.cl = cl;
    this.ivLocation = ivLocation;
    this.mapTopView = mapTopView;
    this.mapView = mapView;
    this.mev = mev;
    this.nv = nv;
    this.safeButton = safeButton;
    this.sb = sb;
    this.spaceTop = spaceTop;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the CoordinatorLayout root given to bind; the ConstraintLayout in cl is a view
    // inside it, not the root.
    return rootView;
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMapBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets parent shape the layout params while the
    // inflated root, not parent, is returned for bind to search.
    View root = inflater.inflate(R.layout.activity_map, parent, false);
    if (attachToParent) {
      // parent must be non-null here whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMapBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its field name for the error message.
    int id;
    String missingName;
    missingId: {
      id = R.id.cl;
      missingName = "cl";
      // The lookup searches rootView and its descendants, so cl may sit at any depth; a
      // non-ConstraintLayout view with this ID throws ClassCastException on assignment.
      ConstraintLayout cl = rootView.findViewById(id);
      if (cl == null) {
        break missingId;
      }

      id = R.id.iv_location;
      missingName = "ivLocation";
      ImageView ivLocation = rootView.findViewById(id);
      if (ivLocation == null) {
        break missingId;
      }

      id = R.id.map_top_view;
      missingName = "mapTopView";
      MapTopView mapTopView = rootView.findViewById(id);
      if (mapTopView == null) {
        break missingId;
      }

      id = R.id.mapView;
      missingName = "mapView";
      // The map view's ID resource is mapView rather than a snake_case name, so renaming it in the
      // layout requires changing this reference too.
      MapView mapView = rootView.findViewById(id);
      if (mapView == null) {
        break missingId;
      }

      id = R.id.mev;
      missingName = "mev";
      MapExpandView mev = rootView.findViewById(id);
      if (mev == null) {
        break missingId;
      }

      id = R.id.nv;
      missingName = "nv";
      NextView nv = rootView.findViewById(id);
      if (nv == null) {
        break missingId;
      }

      id = R.id.safe_button;
      missingName = "safeButton";
      SafeButton safeButton = rootView.findViewById(id);
      if (safeButton == null) {
        break missingId;
      }

      id = R.id.sb;
      missingName = "sb";
      // SlideButton sb and SafeButton safeButton are separate types bound under separate IDs; each
      // assignment casts, so a mismatched view type throws ClassCastException.
      SlideButton sb = rootView.findViewById(id);
      if (sb == null) {
        break missingId;
      }

      id = R.id.space_top;
      missingName = "spaceTop";
      Space spaceTop = rootView.findViewById(id);
      if (spaceTop == null) {
        break missingId;
      }

      // The layout's root must be a CoordinatorLayout, or this cast throws ClassCastException.
      return new ActivityMapBinding((CoordinatorLayout) rootView, cl, ivLocation, mapTopView,
          mapView, mev, nv, safeButton, sb, spaceTop);
    }
    // Example: if mev and sb are both absent, mev is checked first, so the message reads "Missing
    // required view with ID: mev"; the numeric id is not reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
