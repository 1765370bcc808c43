/*
 * Binds the fragment_photo_preview_item layout: a RelativeLayout root containing a video button
 * image, a GIF image, a loading ProgressBar, a SmoothImageView and a nested RelativeLayout with ID
 * rootView. Two names overlap: the field rootLayout is the layout root returned by getRoot, while
 * the public field rootView is the nested child. inflate feeds bind, which checks each child in
 * order and throws on the first missing ID.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.previewlibrary.wight.SmoothImageView;
import com.tianmao.hlcd.R;

public final class FragmentPhotoPreviewItemBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootLayout;

  @NonNull
  public final ImageView btnVideo;

  @NonNull
  public final ImageView ivGifImage;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final SmoothImageView photoView;

  @NonNull
  public final RelativeLayout rootView;

  private FragmentPhotoPreviewItemBinding(@NonNull RelativeLayout rootLayout,
      @NonNull ImageView btnVideo, @NonNull ImageView ivGifImage, @NonNull ProgressBar loading,
      @NonNull SmoothImageView photoView, @NonNull RelativeLayout rootView) {
    this.rootLayout = rootLayout;
    this.btnVideo = btnVideo;
    this.ivGifImage = ivGifImage;
    this.loading = loading;
    this.photoView = photoView;
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootLayout;
  }

  @NonNull
  public static FragmentPhotoPreviewItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentPhotoPreviewItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_photo_preview_item, parent, false);
    if (attachToParent) {
      // Requires a non-null parent when attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentPhotoPreviewItemBinding bind(@NonNull View rootView) {
    String missingId;
    missingId: {
      ImageView btnVideo = (ImageView) rootView.findViewById(R.id.btnVideo);
      if (btnVideo == null) {
        missingId = "btnVideo";
        break missingId;
      }

      ImageView ivGifImage = (ImageView) rootView.findViewById(R.id.iv_gif_image);
      if (ivGifImage == null) {
        missingId = "ivGifImage";
        break missingId;
      }

      ProgressBar loading = (ProgressBar) rootView.findViewById(R.id.loading);
      if (loading == null) {
        missingId = "loading";
        break missingId;
      }

      SmoothImageView photoView = (SmoothImageView) rootView.findViewById(R.id.photoView);
      if (photoView == null) {
        missingId = "photoView";
        break missingId;
      }

      // Named rootView2 because the parameter already uses rootView, but the missing-ID message
      // still reports rootView to match the field.
      RelativeLayout rootView2 = (RelativeLayout) rootView.findViewById(R.id.rootView);
      if (rootView2 == null) {
        missingId = "rootView";
        break missingId;
      }

      // The parameter (the layout root) becomes rootLayout, and the looked-up child becomes the
      // rootView field.
      return new FragmentPhotoPreviewItemBinding((RelativeLayout) rootView, btnVideo, ivGifImage,
          loading, photoView, rootView2);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
