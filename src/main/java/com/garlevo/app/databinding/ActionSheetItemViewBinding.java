/*
 * Wraps the action_sheet_item_view layout in a holder of nine required child views plus its
 * LinearLayout root. inflate builds the tree and defers to bind, which checks each child by ID in
 * declaration order; only when all nine resolve does it call the private constructor, so every
 * public field is non-null once an instance exists, and a gap throws a NullPointerException naming
 * the first missing field.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.TextViewFixTouch;
import com.tianmao.hlcd.R;

public final class ActionSheetItemViewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCheck;

  @NonNull
  public final ImageView ivIcon;

  @NonNull
  public final LinearLayout layContent;

  @NonNull
  public final LinearLayout layItem;

  @NonNull
  public final LinearLayout layLine;

  /**
   * lineShow and vLine below are both plain Views, found by the different IDs line_show and
   * v_line.
   */
  @NonNull
  public final View lineShow;

  @NonNull
  public final TextViewFixTouch tvSubTitle;

  @NonNull
  public final TextViewFixTouch tvTitle;

  @NonNull
  public final View vLine;

  private ActionSheetItemViewBinding(@NonNull LinearLayout rootView, @NonNull ImageView ivCheck,
      @NonNull ImageView ivIcon, @NonNull LinearLayout layContent, @NonNull LinearLayout layItem,
      @NonNull LinearLayout layLine, @NonNull View lineShow,
      @NonNull TextViewFixTouch tvSubTitle, @NonNull TextViewFixTouch tvTitle,
      @NonNull View vLine) {
    // Stores references only; no view is changed or checked here, since bind has already ruled out
    // nulls.
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.ivIcon = ivIcon;
    this.layContent = layContent;
    this.layItem = layItem;
    this.layLine = layLine;
    this.lineShow = lineShow;
    this.tvSubTitle = tvSubTitle;
    this.tvTitle = tvTitle;
    this.vLine = vLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionSheetItemViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflate(inflater, null, false): the root gets no parent and no parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionSheetItemViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is always inflated detached; when attachToParent is true the caller must pass a
    // non-null parent, because addView is then called on it.
    View root = inflater.inflate(R.layout.action_sheet_item_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionSheetItemViewBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout
    String missingId;
    // Worked case: if iv_check and iv_icon resolve but lay_content does not, missingId is
    // "layContent" when the break fires, and the thrown message ends with that name.
    missingId: {
      missingId = "ivCheck";
      ImageView ivCheck = rootView.findViewById(R.id.iv_check);
      if (ivCheck == null) {
        break missingId;
      }

      missingId = "ivIcon";
      ImageView ivIcon = rootView.findViewById(R.id.iv_icon);
      if (ivIcon == null) {
        break missingId;
      }

      missingId = "layContent";
      LinearLayout layContent = rootView.findViewById(R.id.lay_content);
      if (layContent == null) {
        break missingId;
      }

      missingId = "layItem";
      LinearLayout layItem = rootView.findViewById(R.id.lay_item);
      if (layItem == null) {
        break missingId;
      }

      missingId = "layLine";
      LinearLayout layLine = rootView.findViewById(R.id.lay_line);
      if (layLine == null) {
        break missingId;
      }

      missingId = "lineShow";
      View lineShow = rootView.findViewById(R.id.line_show);
      if (lineShow == null) {
        break missingId;
      }

      missingId = "tvSubTitle";
      TextViewFixTouch tvSubTitle = rootView.findViewById(R.id.tv_subTitle);
      if (tvSubTitle == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextViewFixTouch tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      missingId = "vLine";
      View vLine = rootView.findViewById(R.id.v_line);
      if (vLine == null) {
        break missingId;
      }

      // Argument order here matches the constructor's parameter list; the root cast requires the
      // layout root to be a LinearLayout.
      return new ActionSheetItemViewBinding((LinearLayout) rootView, ivCheck, ivIcon, layContent,
          layItem, layLine, lineShow, tvSubTitle, tvTitle, vLine);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
