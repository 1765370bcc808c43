/*
 * Binds the activity_scan layout to final fields. It has a RelativeLayout root holding a preview
 * SurfaceView, a ViewfinderView, back and history TextViews, and the rlFailed layout with its
 * tvFailed text. inflate builds the tree and defers to bind, which finds the seven views by ID in
 * a fixed order. bind then either returns a complete instance or throws for the first view that is
 * missing.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.utility.zxing.ViewfinderView;
import com.tianmao.hlcd.R;

public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnBack;

  @NonNull
  public final TextView btnHistory;

  @NonNull
  public final RelativeLayout layScan;

  @NonNull
  public final SurfaceView previewView;

  @NonNull
  public final RelativeLayout rlFailed;

  @NonNull
  public final TextView tvFailed;

  @NonNull
  public final ViewfinderView viewfinderView;

  /**
   * Only bind calls this, after every argument has passed its null check, so the public fields are
   * never null.
   */
  private ActivityScanBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnBack,
      @NonNull TextView btnHistory, @NonNull RelativeLayout layScan,
      @NonNull SurfaceView previewView, @NonNull RelativeLayout rlFailed,
      @NonNull TextView tvFailed, @NonNull ViewfinderView viewfinderView) {
    this.rootView = rootView;
    this.btnBack = btnBack;
    this.btnHistory = btnHistory;
    this.layScan = layScan;
    this.previewView = previewView;
    this.rlFailed = rlFailed;
    this.tvFailed = tvFailed;
    this.viewfinderView = viewfinderView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a root with no parent. The caller attaches getRoot() afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with parent but with attach set to false gives the root layout params suited to
    // that parent. Attaching is left to the explicit addView, so bind always receives the layout's
    // own root.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // Name of the first view that could not be found.
    String missingId;
    // A lookup that returns null breaks out with missingId already set to that view's name. For
    // example, a layout lacking preview_view stops after btnBack, btnHistory and layScan are found
    // and reports "previewView".
    missingId: {
      missingId = "btnBack";
      TextView btnBack = (TextView) rootView.findViewById(R.id.btn_back);
      if (btnBack == null) {
        break missingId;
      }

      missingId = "btnHistory";
      TextView btnHistory = (TextView) rootView.findViewById(R.id.btn_history);
      if (btnHistory == null) {
        break missingId;
      }

      missingId = "layScan";
      RelativeLayout layScan = (RelativeLayout) rootView.findViewById(R.id.layScan);
      if (layScan == null) {
        break missingId;
      }

      missingId = "previewView";
      SurfaceView previewView = (SurfaceView) rootView.findViewById(R.id.preview_view);
      if (previewView == null) {
        break missingId;
      }

      missingId = "rlFailed";
      RelativeLayout rlFailed = (RelativeLayout) rootView.findViewById(R.id.rl_failed);
      if (rlFailed == null) {
        break missingId;
      }

      missingId = "tvFailed";
      TextView tvFailed = (TextView) rootView.findViewById(R.id.tv_failed);
      if (tvFailed == null) {
        break missingId;
      }

      missingId = "viewfinderView";
      ViewfinderView viewfinderView = (ViewfinderView) rootView.findViewById(R.id.viewfinder_view);
      if (viewfinderView == null) {
        break missingId;
      }

      // Casting rootView assumes it is the layout's RelativeLayout root. A different view passed
      // to bind throws ClassCastException here.
      return new ActivityScanBinding((RelativeLayout) rootView, btnBack, btnHistory, layScan,
          previewView, rlFailed, tvFailed, viewfinderView);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
