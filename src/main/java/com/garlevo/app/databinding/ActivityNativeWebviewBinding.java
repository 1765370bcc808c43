/*
 * Holds typed references to the eleven views of the activity_native_webview layout under a
 * LinearLayout root, among them the title bar buttons, a progress bar, a GarleVoLoadingView and a
 * JSNativeWebView. Callers either inflate the layout through one of the two inflate overloads or
 * pass an existing root to bind. Both paths end in bind, which looks up every view by ID once, in
 * a fixed order, and hands them to the private constructor. The fields are final, so holders read
 * them without repeated lookups.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.FlatButton;
import com.garlevo.app.core.control.GarleVoLoadingView;
import com.garlevo.app.jrpc.control.JSNativeWebView;
import com.tianmao.hlcd.R;

public final class ActivityNativeWebviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnLeft;

  @NonNull
  public final FlatButton btnRight;

  @NonNull
  public final FlatButton btnShare;

  @NonNull
  public final GarleVoLoadingView loadingView;

  @NonNull
  public final LinearLayout nativeBar;

  @NonNull
  public final RelativeLayout rlNativeTitle;

  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final ProgressBar titleProgress;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final JSNativeWebView webViewNative;

  /**
   * Private, so bind is the only way to get an instance, and it passes only views that have
   * already passed their null check.
   */
  private ActivityNativeWebviewBinding(@NonNull LinearLayout rootView, @NonNull TextView btnClose,
      @NonNull TextView btnLeft, @NonNull FlatButton btnRight, @NonNull FlatButton btnShare,
      @NonNull GarleVoLoadingView loadingView, @NonNull LinearLayout nativeBar,
      @NonNull RelativeLayout rlNativeTitle, @NonNull LinearLayout rootLayout,
      @NonNull ProgressBar titleProgress, @NonNull TextView tvTitle,
      @NonNull JSNativeWebView webViewNative) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.btnShare = btnShare;
    this.loadingView = loadingView;
    this.nativeBar = nativeBar;
    this.rlNativeTitle = rlNativeTitle;
    this.rootLayout = rootLayout;
    this.titleProgress = titleProgress;
    this.tvTitle = tvTitle;
    this.webViewNative = webViewNative;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityNativeWebviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the root's layout_ attributes from the XML have no parent to
    // build layout params for, and the root is not attached anywhere. The caller adds getRoot()
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityNativeWebviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while keeping the attach flag false lets the inflater build layout params
    // that match the parent's type without adding the view. The add happens below only when asked,
    // and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_native_webview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityNativeWebviewBinding bind(@NonNull View rootView) {
    // Name of the first view that could not be found.
    String missingId;
    // Each step sets missingId before its lookup, so a null result breaks out with the name of
    // that view. Only the first missing view in this order is reported: if btnClose exists but
    // btnLeft does not, the message ends in "btnLeft" and no later view is searched.
    missingId: {
      missingId = "btnClose";
      TextView btnClose = (TextView) rootView.findViewById(R.id.btn_close);
      if (btnClose == null) {
        break missingId;
      }

      missingId = "btnLeft";
      TextView btnLeft = (TextView) rootView.findViewById(R.id.btn_left);
      if (btnLeft == null) {
        break missingId;
      }

      missingId = "btnRight";
      FlatButton btnRight = (FlatButton) rootView.findViewById(R.id.btn_right);
      if (btnRight == null) {
        break missingId;
      }

      missingId = "btnShare";
      FlatButton btnShare = (FlatButton) rootView.findViewById(R.id.btn_share);
      if (btnShare == null) {
        break missingId;
      }

      missingId = "loadingView";
      GarleVoLoadingView loadingView = (GarleVoLoadingView) rootView.findViewById(R.id.loading_view);
      if (loadingView == null) {
        break missingId;
      }

      missingId = "nativeBar";
      LinearLayout nativeBar = (LinearLayout) rootView.findViewById(R.id.native_bar);
      if (nativeBar == null) {
        break missingId;
      }

      missingId = "rlNativeTitle";
      RelativeLayout rlNativeTitle = (RelativeLayout) rootView.findViewById(R.id.rl_native_title);
      if (rlNativeTitle == null) {
        break missingId;
      }

      missingId = "rootLayout";
      LinearLayout rootLayout = (LinearLayout) rootView.findViewById(R.id.root_layout);
      if (rootLayout == null) {
        break missingId;
      }

      missingId = "titleProgress";
      ProgressBar titleProgress = (ProgressBar) rootView.findViewById(R.id.titleProgress);
      if (titleProgress == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      missingId = "webViewNative";
      JSNativeWebView webViewNative = (JSNativeWebView) rootView.findViewById(R.id.webView_native);
      if (webViewNative == null) {
        break missingId;
      }

      // The root cast assumes bind received the layout's LinearLayout root. Any other view type
      // throws ClassCastException here, even when all children were found.
      return new ActivityNativeWebviewBinding((LinearLayout) rootView, btnClose, btnLeft, btnRight,
          btnShare, loadingView, nativeBar, rlNativeTitle, rootLayout, titleProgress, tvTitle,
          webViewNative);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
