/*
 * Collects the views of the activity_face_detect_v3100 layout: a RelativeLayout root holding
 * twelve required children, including a FaceDetectRoundView, two horizontal scroll views and a
 * plain background View. Callers either inflate the layout through one of the inflate overloads,
 * which delegate to bind, or call bind on an existing tree. bind looks each child up once, in a
 * fixed order, and stops at the first absent one with a NullPointerException naming it. Otherwise
 * it returns a holder whose final fields keep those exact view instances.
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

public final class ActivityFaceDetectV3100Binding implements ViewBinding {
  /**
   * rootView is the view passed to bind, whereas detectRootLayout is whatever findViewById returns
   * for detect_root_layout. The two are the same object only if the root itself carries that ID.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView detectClose;

  @NonNull
  public final FaceDetectRoundView detectFaceRound;

  @NonNull
  public final LinearLayout detectResultImageLayout;

  @NonNull
  public final LinearLayout detectResultImageLayout2;

  @NonNull
  public final RelativeLayout detectRootLayout;

  @NonNull
  public final ImageView detectSound;

  @NonNull
  public final ImageView detectSuccessImage;

  @NonNull
  public final FrameLayout detectSurfaceLayout;

  @NonNull
  public final TextView detectTopTips;

  @NonNull
  public final HorizontalScrollView horizon1;

  @NonNull
  public final HorizontalScrollView horizon2;

  /**
   * Typed as plain View, so bind accepts any view class under view_bg, and callers get only View
   * methods without a cast.
   */
  @NonNull
  public final View viewBg;

  /**
   * Private, so the only way to obtain a holder is through bind, which has already checked every
   * argument for null.
   */
  private ActivityFaceDetectV3100Binding(@NonNull RelativeLayout rootView,
      @NonNull ImageView detectClose, @NonNull FaceDetectRoundView detectFaceRound,
      @NonNull LinearLayout detectResultImageLayout,
      @NonNull LinearLayout detectResultImageLayout2, @NonNull RelativeLayout detectRootLayout,
      @NonNull ImageView detectSound, @NonNull ImageView detectSuccessImage,
      @NonNull FrameLayout detectSurfaceLayout, @NonNull TextView detectTopTips,
      @NonNull HorizontalScrollView horizon1, @NonNull HorizontalScrollView horizon2,
      @NonNull View viewBg) {
    this.rootView = rootView;
    this.detectClose = detectClose;
    this.detectFaceRound = detectFaceRound;
    this.detectResultImageLayout = detectResultImageLayout;
    this.detectResultImageLayout2 = detectResultImageLayout2;
    this.detectRootLayout = detectRootLayout;
    this.detectSound = detectSound;
    this.detectSuccessImage = detectSuccessImage;
    this.detectSurfaceLayout = detectSurfaceLayout;
    this.detectTopTips = detectTopTips;
    this.horizon1 = horizon1;
    this.horizon2 = horizon2;
    this.viewBg = viewBg;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Same as inflating with a null parent: the root gets no layout parameters from a container and
   * is not attached anywhere.
   */
  @NonNull
  public static ActivityFaceDetectV3100Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceDetectV3100Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attachment is left to the code below, so bind receives the inflated tree root rather than
    // the parent.
    View root = inflater.inflate(R.layout.activity_face_detect_v3100, parent, false);
    // Pairing true with a null parent would fail at addView, so callers asking for attachment must
    // supply a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceDetectV3100Binding bind(@NonNull View rootView) {
    // Both locals are reassigned before every lookup, which lets the single throw at the end
    // report the right view.
    int id;
    String missingName;
    missingId: {
      id = R.id.detect_close;
      missingName = "detectClose";
      ImageView detectClose = rootView.findViewById(id);
      if (detectClose == null) {
        break missingId;
      }

      id = R.id.detect_face_round;
      missingName = "detectFaceRound";
      FaceDetectRoundView detectFaceRound = rootView.findViewById(id);
      if (detectFaceRound == null) {
        break missingId;
      }

      id = R.id.detect_result_image_layout;
      missingName = "detectResultImageLayout";
      LinearLayout detectResultImageLayout = rootView.findViewById(id);
      if (detectResultImageLayout == null) {
        break missingId;
      }

      id = R.id.detect_result_image_layout2;
      missingName = "detectResultImageLayout2";
      LinearLayout detectResultImageLayout2 = rootView.findViewById(id);
      if (detectResultImageLayout2 == null) {
        break missingId;
      }

      id = R.id.detect_root_layout;
      missingName = "detectRootLayout";
      RelativeLayout detectRootLayout = rootView.findViewById(id);
      if (detectRootLayout == null) {
        break missingId;
      }

      id = R.id.detect_sound;
      missingName = "detectSound";
      ImageView detectSound = rootView.findViewById(id);
      if (detectSound == null) {
        break missingId;
      }

      id = R.id.detect_success_image;
      missingName = "detectSuccessImage";
      ImageView detectSuccessImage = rootView.findViewById(id);
      if (detectSuccessImage == null) {
        break missingId;
      }

      id = R.id.detect_surface_layout;
      missingName = "detectSurfaceLayout";
      FrameLayout detectSurfaceLayout = rootView.findViewById(id);
      if (detectSurfaceLayout == null) {
        break missingId;
      }

      id = R.id.detect_top_tips;
      missingName = "detectTopTips";
      TextView detectTopTips = rootView.findViewById(id);
      if (detectTopTips == null) {
        break missingId;
      }

      // horizon1 and horizon2 are looked up as HorizontalScrollView. A view of another class under
      // these IDs would fail with ClassCastException rather than the missing-view exception.
      id = R.id.horizon1;
      missingName = "horizon1";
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

      id = R.id.view_bg;
      missingName = "viewBg";
      View viewBg = rootView.findViewById(id);
      if (viewBg == null) {
        break missingId;
      }

      // All twelve lookups succeeded; the root cast requires the layout's outer element to be a
      // RelativeLayout.
      return new ActivityFaceDetectV3100Binding((RelativeLayout) rootView, detectClose,
          detectFaceRound, detectResultImageLayout, detectResultImageLayout2, detectRootLayout,
          detectSound, detectSuccessImage, detectSurfaceLayout, detectTopTips, horizon1, horizon2,
          viewBg);
    }
    // Reached only by a break. For example, if detect_sound were missing, the first five lookups
    // pass and the message ends with detectSound.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
