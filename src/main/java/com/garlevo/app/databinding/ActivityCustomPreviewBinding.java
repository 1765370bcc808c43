/*
 * Gives typed access to the four child views of the activity_custom_preview layout, whose root is
 * a FrameLayout. The inflate overloads build the tree and pass it to bind. bind resolves each
 * child by ID in turn and either returns a filled holder or throws, naming the first missing view.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.previewlibrary.wight.BezierBannerView;
import com.previewlibrary.wight.PhotoViewPager;
import com.tianmao.hlcd.R;

public final class ActivityCustomPreviewBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BezierBannerView bezierBannerView;

  @NonNull
  public final ImageView ivDownload;

  @NonNull
  public final TextView ltAddDot;

  @NonNull
  public final PhotoViewPager viewPager;

  /**
   * Private: only bind creates instances, and only after every view has been found.
   */
  private ActivityCustomPreviewBinding(@NonNull FrameLayout rootView,
      @NonNull BezierBannerView bezierBannerView, @NonNull ImageView ivDownload,
      @NonNull TextView ltAddDot, @NonNull PhotoViewPager viewPager) {
    this.rootView = rootView;
    this.bezierBannerView = bezierBannerView;
    this.ivDownload = ivDownload;
    this.ltAddDot = ltAddDot;
    this.viewPager = viewPager;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCustomPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCustomPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false, so the inflated FrameLayout itself comes back; with attachToParent
    // true, parent must be non-null for the addView call.
    View root = inflater.inflate(R.layout.activity_custom_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCustomPreviewBinding bind(@NonNull View rootView) {
    int id;
    String missingName;
    // A null lookup breaks to the throw with missingName still set for that view. For example, if
    // iv_download were absent, the message would name ivDownload and viewPager would never be
    // looked up.
    missingId: {
      id = R.id.bezierBannerView;
      missingName = "bezierBannerView";
      BezierBannerView bezierBannerView = rootView.findViewById(id);
      if (bezierBannerView == null) {
        break missingId;
      }

      id = R.id.iv_download;
      missingName = "ivDownload";
      ImageView ivDownload = rootView.findViewById(id);
      if (ivDownload == null) {
        break missingId;
      }

      id = R.id.ltAddDot;
      missingName = "ltAddDot";
      TextView ltAddDot = rootView.findViewById(id);
      if (ltAddDot == null) {
        break missingId;
      }

      id = R.id.viewPager;
      missingName = "viewPager";
      PhotoViewPager viewPager = rootView.findViewById(id);
      if (viewPager == null) {
        break missingId;
      }

      // The cast assumes the layout's top element is a FrameLayout; any other root type raises
      // ClassCastException here.
      return new ActivityCustomPreviewBinding((FrameLayout) rootView, bezierBannerView, ivDownload,
          ltAddDot, viewPager);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
