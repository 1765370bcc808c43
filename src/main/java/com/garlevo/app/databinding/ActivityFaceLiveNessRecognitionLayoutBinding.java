/*
 * Binds the four children of the activity_face_live_ness_recognition_layout layout, whose root is
 * a ConstraintLayout, into final typed fields. inflate creates the tree and calls bind. bind
 * resolves ivClose, ivFaceImg, ivFaceImgCover and ivProgress in that order and throws on the first
 * one that is absent.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.baidu.idl.face.platform.ui.widget.CircleImageView;
import com.tianmao.hlcd.R;

public final class ActivityFaceLiveNessRecognitionLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final CircleImageView ivFaceImg;

  /**
   * A plain View: bind accepts any view class here, and callers get only View methods.
   */
  @NonNull
  public final View ivFaceImgCover;

  @NonNull
  public final ProgressBar ivProgress;

  private ActivityFaceLiveNessRecognitionLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivClose, @NonNull CircleImageView ivFaceImg,
      @NonNull View ivFaceImgCover, @NonNull ProgressBar ivProgress) {
    this.rootView = rootView;
    this.ivClose = ivClose;
    this.ivFaceImg = ivFaceImg;
    this.ivFaceImgCover = ivFaceImgCover;
    this.ivProgress = ivProgress;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityFaceLiveNessRecognitionLayoutBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceLiveNessRecognitionLayoutBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false returns the inflated ConstraintLayout itself.
    // Attachment, if requested, happens through addView and needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_face_live_ness_recognition_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceLiveNessRecognitionLayoutBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    // For example, if iv_face_img_cover were missing, ivClose and ivFaceImg are found, the break
    // fires with missingName set to ivFaceImgCover, and iv_progress is never looked up.
    missingId: {
      id = R.id.iv_close;
      missingName = "ivClose";
      ImageView ivClose = rootView.findViewById(id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_face_img;
      missingName = "ivFaceImg";
      CircleImageView ivFaceImg = rootView.findViewById(id);
      if (ivFaceImg == null) {
        break missingId;
      }

      id = R.id.iv_face_img_cover;
      missingName = "ivFaceImgCover";
      View ivFaceImgCover = rootView.findViewById(id);
      if (ivFaceImgCover == null) {
        break missingId;
      }

      id = R.id.iv_progress;
      missingName = "ivProgress";
      ProgressBar ivProgress = rootView.findViewById(id);
      if (ivProgress == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a ConstraintLayout; otherwise ClassCastException is
      // thrown instead of the missing-view exception.
      return new ActivityFaceLiveNessRecognitionLayoutBinding((ConstraintLayout) rootView, ivClose,
          ivFaceImg, ivFaceImgCover, ivProgress);
    }
    // missingName holds the camel-case field name, not the resource ID name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
