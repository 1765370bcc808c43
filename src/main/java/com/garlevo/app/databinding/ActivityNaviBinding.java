/*
 * Gives the navigation screen typed access to the thirteen views of the activity_navi layout under
 * a CoordinatorLayout root. These are the AMapNaviView with the DriveWayView, TrafficButtonView,
 * TrafficProgressBar, OverviewButtonView and ZoomInIntersectionView from the AMap navi library,
 * plus the app's NaviTopView, NextView, SlideButton, SafeButton, MapExpandView, a ConstraintLayout
 * and a Space. The static inflate overloads build the view tree and pass its root to bind, which
 * resolves every view by ID in declaration order and only then calls the private constructor. A
 * failed lookup ends in a NullPointerException naming the view, so an instance exists only when
 * the layout holds all thirteen.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.OverviewButtonView;
import com.amap.api.navi.view.TrafficButtonView;
import com.amap.api.navi.view.TrafficProgressBar;
import com.amap.api.navi.view.ZoomInIntersectionView;
import com.garlevo.app.business.navi.control.MapExpandView;
import com.garlevo.app.business.navi.control.NaviTopView;
import com.garlevo.app.business.navi.control.NextView;
import com.garlevo.app.business.navi.control.SlideButton;
import com.garlevo.app.core.control.SafeButton;
import com.tianmao.hlcd.R;

public final class ActivityNaviBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AMapNaviView aMapNaviView;

  @NonNull
  public final ConstraintLayout cl;

  @NonNull
  public final DriveWayView driveWayView;

  @NonNull
  public final MapExpandView mev;

  @NonNull
  public final NaviTopView naviTopView;

  @NonNull
  public final NextView nv;

  @NonNull
  public final OverviewButtonView overviewButtonView;

  @NonNull
  public final SafeButton safeButton;

  @NonNull
  public final SlideButton sb;

  @NonNull
  public final Space spaceTop;

  @NonNull
  public final TrafficButtonView trafficButtonView;

  @NonNull
  public final TrafficProgressBar trafficProgressBar;

  @NonNull
  public final ZoomInIntersectionView zoomInIntersectionView;

  /**
   * Private and called only from bind, so every field is set once from a lookup that has already
   * passed its null check.
   */
  private ActivityNaviBinding(@NonNull CoordinatorLayout rootView,
      @NonNull AMapNaviView aMapNaviView, @NonNull ConstraintLayout cl,
      @NonNull DriveWayView driveWayView, @NonNull MapExpandView mev,
      @NonNull NaviTopView naviTopView, @NonNull NextView nv,
      @NonNull OverviewButtonView overviewButtonView, @NonNull SafeButton safeButton,
      @NonNull SlideButton sb, @NonNull Space spaceTop,
      @NonNull TrafficButtonView trafficButtonView, @NonNull TrafficProgressBar trafficProgressBar,
      @NonNull ZoomInIntersectionView zoomInIntersectionView) {
    this.rootView = rootView;
    this.aMapNaviView = aMapNaviView;
    this.cl = cl;
    this.driveWayView = driveWayView;
    this.mev = mev;
    this.naviTopView = naviTopView;
    this.nv = nv;
    this.overviewButtonView = overviewButtonView;
    this.safeButton = safeButton;
    this.sb = sb;
    this.spaceTop = spaceTop;
    this.trafficButtonView = trafficButtonView;
    this.trafficProgressBar = trafficProgressBar;
    this.zoomInIntersectionView = zoomInIntersectionView;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNaviBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the returned root is detached and its XML layout_ attributes have no
    // parent to be resolved against. The caller attaches it, for instance with
    // setContentView(binding.getRoot()).
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNaviBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The attach argument is always false here. Attaching is done by the addView below, so the
    // same root object reaches bind either way. A true attachToParent requires a non-null parent,
    // because addView is called on it.
    View root = inflater.inflate(R.layout.activity_navi, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNaviBinding bind(@NonNull View rootView) {
    // Name of the first view that could not be found.
    String missingId;
    // Every lookup in this labeled block writes missingId first and breaks out on null, so the
    // throw after the block sees the name of the first absent view. For example, if all views are
    // present except trafficProgressBar, the eleven earlier lookups succeed,
    // zoomInIntersectionView is never searched, and the message reads "Missing required view with
    // ID: trafficProgressBar".
    missingId: {
      missingId = "aMapNaviView";
      // findViewById searches rootView and its descendants. The cast throws ClassCastException if
      // the view carrying this ID is not an AMapNaviView, and the null check does not catch that
      // case.
      AMapNaviView aMapNaviView = (AMapNaviView) rootView.findViewById(R.id.aMapNaviView);
      if (aMapNaviView == null) {
        break missingId;
      }

      missingId = "cl";
      ConstraintLayout cl = (ConstraintLayout) rootView.findViewById(R.id.cl);
      if (cl == null) {
        break missingId;
      }

      missingId = "driveWayView";
      DriveWayView driveWayView = (DriveWayView) rootView.findViewById(R.id.driveWayView);
      if (driveWayView == null) {
        break missingId;
      }

      missingId = "mev";
      MapExpandView mev = (MapExpandView) rootView.findViewById(R.id.mev);
      if (mev == null) {
        break missingId;
      }

      missingId = "naviTopView";
      NaviTopView naviTopView = (NaviTopView) rootView.findViewById(R.id.navi_top_view);
      if (naviTopView == null) {
        break missingId;
      }

      missingId = "nv";
      NextView nv = (NextView) rootView.findViewById(R.id.nv);
      if (nv == null) {
        break missingId;
      }

      missingId = "overviewButtonView";
      OverviewButtonView overviewButtonView =
          (OverviewButtonView) rootView.findViewById(R.id.overviewButtonView);
      if (overviewButtonView == null) {
        break missingId;
      }

      missingId = "safeButton";
      SafeButton safeButton = (SafeButton) rootView.findViewById(R.id.safe_button);
      if (safeButton == null) {
        break missingId;
      }

      missingId = "sb";
      SlideButton sb = (SlideButton) rootView.findViewById(R.id.sb);
      if (sb == null) {
        break missingId;
      }

      missingId = "spaceTop";
      Space spaceTop = (Space) rootView.findViewById(R.id.space_top);
      if (spaceTop == null) {
        break missingId;
      }

      missingId = "trafficButtonView";
      TrafficButtonView trafficButtonView =
          (TrafficButtonView) rootView.findViewById(R.id.trafficButtonView);
      if (trafficButtonView == null) {
        break missingId;
      }

      missingId = "trafficProgressBar";
      TrafficProgressBar trafficProgressBar =
          (TrafficProgressBar) rootView.findViewById(R.id.trafficProgressBar);
      if (trafficProgressBar == null) {
        break missingId;
      }

      missingId = "zoomInIntersectionView";
      ZoomInIntersectionView zoomInIntersectionView =
          (ZoomInIntersectionView) rootView.findViewById(R.id.zoomInIntersectionView);
      if (zoomInIntersectionView == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups returned views. The root itself must be a
      // CoordinatorLayout or the cast throws.
      return new ActivityNaviBinding((CoordinatorLayout) rootView, aMapNaviView, cl, driveWayView,
          mev, naviTopView, nv, overviewButtonView, safeButton, sb, spaceTop, trafficButtonView,
          trafficProgressBar, zoomInIntersectionView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
