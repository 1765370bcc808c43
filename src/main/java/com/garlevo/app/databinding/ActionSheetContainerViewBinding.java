/*
 * Gives typed access to the action_sheet_container_view layout, whose root is a LinearLayout.
 * inflate creates the view tree and passes its root to bind; bind resolves five required children,
 * two of them TextViewFixTouch, and builds the holder only when all are found, otherwise it throws
 * a NullPointerException naming the first missing one.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.TextViewFixTouch;
import com.tianmao.hlcd.R;

public final class ActionSheetContainerViewBinding implements ViewBinding {
  /**
   * Kept private and exposed through getRoot, which returns it typed as LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final LinearLayout layContainer;

  @NonNull
  public final View lineTitle;

  /**
   * Found by R.id.root_layout; it is the same reference as rootView only if the layout gives the
   * root itself that ID, since findViewById also checks the view it is called on.
   */
  @NonNull
  public final LinearLayout rootLayout;

  @NonNull
  public final TextViewFixTouch tvContainerSheetTitle;

  @NonNull
  public final TextViewFixTouch tvContainerTableTitle;

  private ActionSheetContainerViewBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout layContainer, @NonNull View lineTitle,
      @NonNull LinearLayout rootLayout, @NonNull TextViewFixTouch tvContainerSheetTitle,
      @NonNull TextViewFixTouch tvContainerTableTitle) {
    this.rootView = rootView;
    this.layContainer = layContainer;
    this.lineTitle = lineTitle;
    this.rootLayout = rootLayout;
    this.tvContainerSheetTitle = tvContainerSheetTitle;
    this.tvContainerTableTitle = tvContainerTableTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionSheetContainerViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a root with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionSheetContainerViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed so the root's layout params come from it, but attaching is left to the
    // explicit addView below.
    View root = inflater.inflate(R.layout.action_sheet_container_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionSheetContainerViewBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout
    String missingId;
    // Lookups run in field order; the first null stops the rest and falls through to the throw
    // with that view's name.
    missingId: {
      missingId = "layContainer";
      LinearLayout layContainer = rootView.findViewById(R.id.lay_container);
      if (layContainer == null) {
        break missingId;
      }

      missingId = "lineTitle";
      View lineTitle = rootView.findViewById(R.id.line_title);
      if (lineTitle == null) {
        break missingId;
      }

      missingId = "rootLayout";
      LinearLayout rootLayout = rootView.findViewById(R.id.root_layout);
      if (rootLayout == null) {
        break missingId;
      }

      missingId = "tvContainerSheetTitle";
      TextViewFixTouch tvContainerSheetTitle = rootView.findViewById(R.id.tv_containerSheetTitle);
      if (tvContainerSheetTitle == null) {
        break missingId;
      }

      missingId = "tvContainerTableTitle";
      TextViewFixTouch tvContainerTableTitle = rootView.findViewById(R.id.tv_containerTableTitle);
      if (tvContainerTableTitle == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a LinearLayout; a different root type makes this
      // throw ClassCastException instead.
      return new ActionSheetContainerViewBinding((LinearLayout) rootView, layContainer, lineTitle,
          rootLayout, tvContainerSheetTitle, tvContainerTableTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
