/*
 * Binds the title_bar_view layout, rooted at a LinearLayout, to typed fields for its labels,
 * option buttons, title container and divider views. inflate builds the tree detached, adds it to
 * parent when attachToParent is set and passes the tree's root to bind. bind resolves each id in a
 * fixed order, throws naming the first one missing, and casts the root only once every lookup has
 * passed.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.FlatButton;
import com.tianmao.hlcd.R;

public final class TitleBarViewBinding implements ViewBinding {
  /**
   * The root view, always the LinearLayout itself.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * The layout id is {@code back}
   */
  @NonNull
  public final TextView back;

  /**
   * The layout id is {@code btn_close}
   */
  @NonNull
  public final TextView btnClose;

  /**
   * The layout id is {@code btn_option}
   */
  @NonNull
  public final FlatButton btnOption;

  /**
   * The layout id is {@code btn_option_temp}
   */
  @NonNull
  public final FlatButton btnOptionTemp;

  /**
   * The layout id is {@code root}
   */
  @NonNull
  public final RelativeLayout root;

  /**
   * The layout id is {@code title}
   */
  @NonNull
  public final TextView title;

  /**
   * The layout id is {@code title_container}
   */
  @NonNull
  public final RelativeLayout titleContainer;

  /**
   * The layout id is {@code v_flag}
   */
  @NonNull
  public final TextView vFlag;

  /**
   * The layout id is {@code v_line}
   */
  @NonNull
  public final View vLine;

  private TitleBarViewBinding(@NonNull LinearLayout rootView, @NonNull TextView back,
      @NonNull TextView btnClose, @NonNull FlatButton btnOption, @NonNull FlatButton btnOptionTemp,
      @NonNull RelativeLayout root, @NonNull TextView title,
      @NonNull RelativeLayout titleContainer, @NonNull TextView vFlag, @NonNull View vLine) {
    this.rootView = rootView;
    this.back = back;
    this.btnClose = btnClose;
    this.btnOption = btnOption;
    this.btnOptionTemp = btnOptionTemp;
    this.root = root;
    this.title = title;
    this.titleContainer = titleContainer;
    this.vFlag = vFlag;
    this.vLine = vLine;
  }

  /**
   * Returns the LinearLayout given to bind, which is never the same object as the public root
   * field, because that field is a RelativeLayout.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TitleBarViewBinding bind(@NonNull View rootView) {
    // Each step records the field name reported if that view is missing.
    int id;
    String missingId;
    // Nine ids are checked in field order from back to v_line; a layout missing both title and
    // v_line reports "title", since the break leaves the block at the first null.
    missingId: {
      id = R.id.back;
      missingId = "back";
      TextView back = rootView.findViewById(id);
      if (back == null) {
        break missingId;
      }

      id = R.id.btn_close;
      missingId = "btnClose";
      TextView btnClose = rootView.findViewById(id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btn_option;
      missingId = "btnOption";
      // The result is cast to FlatButton on assignment, so a view of another class under
      // btn_option throws ClassCastException here instead of producing the missing-view error.
      FlatButton btnOption = rootView.findViewById(id);
      if (btnOption == null) {
        break missingId;
      }

      id = R.id.btn_option_temp;
      missingId = "btnOptionTemp";
      FlatButton btnOptionTemp = rootView.findViewById(id);
      if (btnOptionTemp == null) {
        break missingId;
      }

      // If rootView itself carried the id root, the match would be a LinearLayout and the
      // RelativeLayout cast would throw, so a successful lookup here always comes from a
      // descendant.
      id = R.id.root;
      missingId = "root";
      RelativeLayout root = rootView.findViewById(id);
      if (root == null) {
        break missingId;
      }

      id = R.id.title;
      missingId = "title";
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.title_container;
      missingId = "titleContainer";
      RelativeLayout titleContainer = rootView.findViewById(id);
      if (titleContainer == null) {
        break missingId;
      }

      id = R.id.v_flag;
      missingId = "vFlag";
      TextView vFlag = rootView.findViewById(id);
      if (vFlag == null) {
        break missingId;
      }

      id = R.id.v_line;
      missingId = "vLine";
      // Typed as plain View, so any view class under v_line is accepted without a cast failure.
      View vLine = rootView.findViewById(id);
      if (vLine == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all nine lookups pass, so a wrong root type shows
      // up as ClassCastException rather than as a missing id.
      return new TitleBarViewBinding((LinearLayout) rootView, back, btnClose, btnOption,
          btnOptionTemp, root, title, titleContainer, vFlag, vLine);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  @NonNull
  public static TitleBarViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and false, giving a detached title bar with no layout params
    // from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TitleBarViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot false keeps the LinearLayout as the returned view while still letting a
    // non-null parent supply its layout params.
    View root = inflater.inflate(R.layout.title_bar_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }
}
