/*
 * Binds the about_info_item layout to typed fields. Both inflate overloads end in bind, which
 * looks up three required children by ID in a fixed order and either stores them with the root in
 * final fields or throws, so a built instance never holds a missing view.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class AboutInfoItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView txtMainTitle;

  @NonNull
  public final TextView txtSubTitle;

  @NonNull
  public final View viewLine;

  private AboutInfoItemBinding(@NonNull LinearLayout rootView, @NonNull TextView txtMainTitle,
      @NonNull TextView txtSubTitle, @NonNull View viewLine) {
    this.rootView = rootView;
    this.txtMainTitle = txtMainTitle;
    this.txtSubTitle = txtSubTitle;
    this.viewLine = viewLine;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutInfoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root is inflated detached and nothing is added.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutInfoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and calling addView separately makes inflate return the inflated
    // layout itself rather than the parent; attachToParent true needs a non-null parent or addView
    // throws.
    View root = inflater.inflate(R.layout.about_info_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutInfoItemBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout
    String missingId;
    // Each failed lookup breaks out of this labeled block, leaving missingId naming the first
    // absent view, e.g. txtSubTitle if only R.id.txt_sub_title is missing.
    missingId: {
      missingId = "txtMainTitle";
      TextView txtMainTitle = rootView.findViewById(R.id.txt_main_title);
      if (txtMainTitle == null) {
        break missingId;
      }

      missingId = "txtSubTitle";
      TextView txtSubTitle = rootView.findViewById(R.id.txt_sub_title);
      if (txtSubTitle == null) {
        break missingId;
      }

      missingId = "viewLine";
      View viewLine = rootView.findViewById(R.id.view_line);
      if (viewLine == null) {
        break missingId;
      }

      return new AboutInfoItemBinding((LinearLayout) rootView, txtMainTitle, txtSubTitle, viewLine);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
