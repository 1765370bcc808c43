/*
 * Binds the layout_agreement layout on a LinearLayout root, exposing a CheckBox and two link
 * texts. The inflate overloads build the view tree, optionally add it to a parent, and hand the
 * root to bind. bind resolves the three children by ID and throws NullPointerException with the
 * first missing field name.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class LayoutAgreementBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox cb;

  @NonNull
  public final TextView tvAgreementLink;

  @NonNull
  public final TextView tvSecretLink;

  private LayoutAgreementBinding(@NonNull LinearLayout rootView, @NonNull CheckBox cb,
      @NonNull TextView tvAgreementLink, @NonNull TextView tvSecretLink) {
    this.rootView = rootView;
    this.cb = cb;
    this.tvAgreementLink = tvAgreementLink;
    this.tvSecretLink = tvSecretLink;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LayoutAgreementBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutAgreementBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflation and attachment separate so both paths end in the same bind
    // call. If attachToParent is true, parent must be non-null.
    View root = inflater.inflate(R.layout.layout_agreement, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutAgreementBinding bind(@NonNull View rootView) {
    String missingId;
    // Checked in the order of the fields. For example, if tv_agreement_link and tv_secret_link are
    // both absent, the message ends in tvAgreementLink.
    missingId: {
      CheckBox cb = (CheckBox) rootView.findViewById(R.id.cb);
      if (cb == null) {
        missingId = "cb";
        break missingId;
      }

      TextView tvAgreementLink = (TextView) rootView.findViewById(R.id.tv_agreement_link);
      if (tvAgreementLink == null) {
        missingId = "tvAgreementLink";
        break missingId;
      }

      TextView tvSecretLink = (TextView) rootView.findViewById(R.id.tv_secret_link);
      if (tvSecretLink == null) {
        missingId = "tvSecretLink";
        break missingId;
      }

      // Throws ClassCastException if the root is not a LinearLayout.
      return new LayoutAgreementBinding((LinearLayout) rootView, cb, tvAgreementLink, tvSecretLink);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
