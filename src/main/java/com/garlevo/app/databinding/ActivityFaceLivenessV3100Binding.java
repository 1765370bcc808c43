/*
 * Collects the thirteen required child views of the activity_face_liveness_v3100 layout, under a
 * RelativeLayout root, into final typed fields. The inflate overloads create the tree and pass its
 * root to bind, and bind can also take a tree inflated elsewhere. bind performs one ID lookup per
 * field, in declaration order. It either constructs the holder with all of them or throws a
 * NullPointerException naming the first view it could not find, so a holder never contains a null
 * field.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.baidu.idl.face.platform.ui.widget.FaceDetectRoundView;
import com.tianmao.hlcd.R;

public final class ActivityFaceLivenessV3100Binding implements ViewBinding {
  /**
   * The view handed to bind. livenessRootLayout is looked up separately by ID and is the same
   * object only if the root itself carries liveness_root_layout.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final HorizontalScrollView horizon1;

  @NonNull
  public final HorizontalScrollView horizon2;

  @NonNull
  public final ImageView livenessClose;

  @NonNull
  public final FaceDetectRoundView livenessFaceRound;

  @NonNull
  public final LinearLayout livenessResultImageLayout;

  @NonNull
  public final LinearLayout livenessResultImageLayout2;

  @NonNull
  public final RelativeLayout livenessRootLayout;

  @NonNull
  public final ImageView livenessSound;

  @NonNull
  public final ImageView livenessSuccessImage;

  @NonNull
  public final FrameLayout livenessSurfaceLayout;

  @NonNull
  public final TextView livenessTopTips;

  @NonNull
  public final RelativeLayout relativeAddImageView;

  /**
   * Declared as plain View, so bind does not require any particular widget class for view_live_bg.
   */
  @NonNull
  public final View viewLiveBg;

  /**
   * Private: instances exist only through bind, after every argument has been found non-null.
   */
  private ActivityFaceLivenessV3100Binding(@NonNull RelativeLayout rootView,
      @NonNull HorizontalScrollView horizon1, @NonNull HorizontalScrollView horizon2,
      @NonNull ImageView livenessClose, @NonNull FaceDetectRoundView livenessFaceRound,
      @NonNull LinearLayout livenessResultImageLayout,
      @NonNull LinearLayout livenessResultImageLayout2,
      @NonNull RelativeLayout livenessRootLayout, @NonNull ImageView livenessSound,
      @NonNull ImageView livenessSuccessImage, @NonNull FrameLayout livenessSurfaceLayout,
      @NonNull TextView livenessTopTips, @NonNull RelativeLayout relativeAddImageView,
      @NonNull View viewLiveBg) {
    this.rootView = rootView;
    this.horizon1 = horizon1;
    this.horizon2 = horizon2;
    this.livenessClose = livenessClose;
    this.livenessFaceRound = livenessFaceRound;
    this.livenessResultImageLayout = livenessResultImageLayout;
    this.livenessResultImageLayout2 = livenessResultImageLayout2;
    this.livenessRootLayout = livenessRootLayout;
    this.livenessSound = livenessSound;
    this.livenessSuccessImage = livenessSuccessImage;
    this.livenessSurfaceLayout = livenessSurfaceLayout;
    this.livenessTopTips = livenessTopTips;
    this.relativeAddImageView = relativeAddImageView;
    this.viewLiveBg = viewLiveBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so no container supplies the root's layout parameters and the caller
   * must attach getRoot() itself.
   */
  @NonNull
  public static ActivityFaceLivenessV3100Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceLivenessV3100Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is fixed at false, so the returned view is the inflated root; the parent still
    // lets the inflater build matching layout parameters.
    View root = inflater.inflate(R.layout.activity_face_liveness_v3100, parent, false);
    // When attachToParent is true, parent must not be null, since addView is invoked on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceLivenessV3100Binding bind(@NonNull View rootView) {
    // Updated before every lookup, so the shared throw at the end reports the view that failed.
    int id;
    String missingName;
    // Lookup order matters for error reporting. If both liveness_sound and view_live_bg were
    // absent, the first seven lookups succeed and only livenessSound is reported.
    missingId: {
      id = R.id.horizon1;
      missingName = "horizon1";
      // The generic findViewById result is cast to the declared type on assignment. A view of
      // another class under this ID raises ClassCastException rather than the missing-view error.
      HorizontalScrollView horizon1 = rootView.findViewById(id);
      if (horizon1 == null) {
        break missingId;
      }

      id = R.id.horizon2;
      missingName = "horizon2";
      HorizontalScrollView horizon2 = rootView.findViewById(id);
      if (horizon2 == null) {
        break missingId;
      }

      id = R.id.liveness_close;
      missingName = "livenessClose";
      ImageView livenessClose = rootView.findViewById(id);
      if (livenessClose == null) {
        break missingId;
      }

      id = R.id.liveness_face_round;
      missingName = "livenessFaceRound";
      FaceDetectRoundView livenessFaceRound = rootView.findViewById(id);
      if (livenessFaceRound == null) {
        break missingId;
      }

      id = R.id.liveness_result_image_layout;
      missingName = "livenessResultImageLayout";
      LinearLayout livenessResultImageLayout = rootView.findViewById(id);
      if (livenessResultImageLayout == null) {
        break missingId;
      }

      id = R.id.liveness_result_image_layout2;
      missingName = "livenessResultImageLayout2";
      LinearLayout livenessResultImageLayout2 = rootView.findViewById(id);
      if (livenessResultImageLayout2 == null) {
        break missingId;
      }

      id = R.id.liveness_root_layout;
      missingName = "livenessRootLayout";
      RelativeLayout livenessRootLayout = rootView.findViewById(id);
      if (livenessRootLayout == null) {
        break missingId;
      }

      id = R.id.liveness_sound;
      missingName = "livenessSound";
      ImageView livenessSound = rootView.findViewById(id);
      if (livenessSound == null) {
        break missingId;
      }

      id = R.id.liveness_success_image;
      missingName = "livenessSuccessImage";
      ImageView livenessSuccessImage = rootView.findViewById(id);
      if (livenessSuccessImage == null) {
        break missingId;
      }

      id = R.id.liveness_surface_layout;
      missingName = "livenessSurfaceLayout";
      FrameLayout livenessSurfaceLayout = rootView.findViewById(id);
      if (livenessSurfaceLayout == null) {
        break missingId;
      }

      id = R.id.liveness_top_tips;
      missingName = "livenessTopTips";
      TextView livenessTopTips = rootView.findViewById(id);
      if (livenessTopTips == null) {
        break missingId;
      }

      id = R.id.relative_add_image_view;
      missingName = "relativeAddImageView";
      RelativeLayout relativeAddImageView = rootView.findViewById(id);
      if (relativeAddImageView == null) {
        break missingId;
      }

      id = R.id.view_live_bg;
      missingName = "viewLiveBg";
      View viewLiveBg = rootView.findViewById(id);
      if (viewLiveBg == null) {
        break missingId;
      }

      // Reached only when all thirteen lookups succeeded; the cast requires the layout's outer
      // element to be a RelativeLayout.
      return new ActivityFaceLivenessV3100Binding((RelativeLayout) rootView, horizon1, horizon2,
          livenessClose, livenessFaceRound, livenessResultImageLayout, livenessResultImageLayout2,
          livenessRootLayout, livenessSound, livenessSuccessImage, livenessSurfaceLayout,
          livenessTopTips, relativeAddImageView, viewLiveBg);
    }
    // Only reachable by a break, so missingName is always set. The message uses the field name,
    // for example "Missing required view with ID: livenessSound".
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
