/*
 * Holds typed references to the views of the activity_common_weex layout, so callers can reach
 * them without doing their own lookups. Either inflate overload creates the view tree and hands it
 * to bind. bind can also be called directly on a tree inflated elsewhere; it looks up each
 * required child by ID and builds the holder. The root must be a RelativeLayout, and all twelve
 * child views must be present, otherwise bind throws before any holder exists. All fields are
 * final, so a holder keeps pointing at the exact views found at bind time.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.FlatButton;
import com.garlevo.app.core.control.GarleVoLoadingView;
import com.garlevo.app.core.control.SafeButton;
import com.tianmao.hlcd.R;

public final class ActivityCommonWeexBinding implements ViewBinding {
  /**
   * The top view of the inflated tree, kept private and exposed through getRoot, which returns the
   * concrete RelativeLayout type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView btnClose;

  @NonNull
  public final TextView btnLeft;

  @NonNull
  public final FlatButton btnRight;

  @NonNull
  public final FlatButton btnShare;

  @NonNull
  public final FrameLayout layContainer;

  @NonNull
  public final GarleVoLoadingView loadingView;

  @NonNull
  public final LinearLayout nativeBar;

  @NonNull
  public final RelativeLayout rlNativeTitle;

  @NonNull
  public final RelativeLayout rootLayout;

  @NonNull
  public final SafeButton safeButton;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final FrameLayout wxContainer;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null;
   * nothing is checked again here.
   */
  private ActivityCommonWeexBinding(@NonNull RelativeLayout rootView, @NonNull TextView btnClose,
      @NonNull TextView btnLeft, @NonNull FlatButton btnRight, @NonNull FlatButton btnShare,
      @NonNull FrameLayout layContainer, @NonNull GarleVoLoadingView loadingView,
      @NonNull LinearLayout nativeBar, @NonNull RelativeLayout rlNativeTitle,
      @NonNull RelativeLayout rootLayout, @NonNull SafeButton safeButton,
      @NonNull TextView tvTitle, @NonNull FrameLayout wxContainer) {
    this.rootView = rootView;
    this.btnClose = btnClose;
    this.btnLeft = btnLeft;
    this.btnRight = btnRight;
    this.btnShare = btnShare;
    this.layContainer = layContainer;
    this.loadingView = loadingView;
    this.nativeBar = nativeBar;
    this.rlNativeTitle = rlNativeTitle;
    this.rootLayout = rootLayout;
    this.safeButton = safeButton;
    this.tvTitle = tvTitle;
    this.wxContainer = wxContainer;
  }

  /**
   * Returns the same view that was passed to bind, narrowed to RelativeLayout by the covariant
   * return type.
   */
  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so no container supplies the root's layout parameters and nothing
   * is attached; the caller must place getRoot() itself.
   */
  @NonNull
  public static ActivityCommonWeexBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCommonWeexBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the inflater can build matching layout parameters, but attachToRoot
    // is always false. Attaching is done by hand below, so the returned view is the inflated root
    // rather than the parent.
    View root = inflater.inflate(R.layout.activity_common_weex, parent, false);
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCommonWeexBinding bind(@NonNull View rootView) {
    // id and missingName are updated before each lookup, so when a lookup returns null they still
    // describe the view that failed.
    int id;
    String missingName;
    // Each break jumps past the return to the throw below. The lookups run in a fixed order, so if
    // btn_share and tv_title were both absent, btnClose, btnLeft and btnRight would succeed and
    // the message would name only btnShare.
    missingId: {
      id = R.id.btn_close;
      missingName = "btnClose";
      // findViewById searches rootView and its descendants, and assigning its generic result casts
      // it at runtime. A view of another class under this ID would raise ClassCastException
      // instead of the missing-view error.
      TextView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_left;
      missingName = "btnLeft";
      TextView btnLeft = rootView.findViewById(id);
      if (btnLeft == null) {
        break missingId;
      }

      id = R.id.btn_right;
      missingName = "btnRight";
      FlatButton btnRight = rootView.findViewById(id);
      if (btnRight == null) {
        break missingId;
      }

      id = R.id.btn_share;
      missingName = "btnShare";
      FlatButton btnShare = rootView.findViewById(id);
      if (btnShare == null) {
        break missingId;
      }

      id = R.id.lay_container;
      missingName = "layContainer";
      FrameLayout layContainer = rootView.findViewById(id);
      if (layContainer == null) {
        break missingId;
      }

      id = R.id.loading_view;
      missingName = "loadingView";
      GarleVoLoadingView loadingView = rootView.findViewById(id);
      if (loadingView == null) {
        break missingId;
      }

      id = R.id.native_bar;
      missingName = "nativeBar";
      LinearLayout nativeBar = rootView.findViewById(id);
      if (nativeBar == null) {
        break missingId;
      }

      id = R.id.rl_native_title;
      missingName = "rlNativeTitle";
      RelativeLayout rlNativeTitle = rootView.findViewById(id);
      if (rlNativeTitle == null) {
        break missingId;
      }

      id = R.id.root_layout;
      missingName = "rootLayout";
      RelativeLayout rootLayout = rootView.findViewById(id);
      if (rootLayout == null) {
        break missingId;
      }

      id = R.id.safe_button;
      missingName = "safeButton";
      SafeButton safeButton = rootView.findViewById(id);
      if (safeButton == null) {
        break missingId;
      }

      id = R.id.tv_title;
      missingName = "tvTitle";
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.wx_container;
      missingName = "wxContainer";
      FrameLayout wxContainer = rootView.findViewById(id);
      if (wxContainer == null) {
        break missingId;
      }

      // Reached only when all twelve lookups succeeded; the cast requires the layout's root to be
      // a RelativeLayout.
      return new ActivityCommonWeexBinding((RelativeLayout) rootView, btnClose, btnLeft, btnRight,
          btnShare, layContainer, loadingView, nativeBar, rlNativeTitle, rootLayout, safeButton,
          tvTitle, wxContainer);
    }
    // Only reachable through a break, so missingName always holds the field name of the first
    // absent view, e.g. "Missing required view with ID: btnShare".
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
