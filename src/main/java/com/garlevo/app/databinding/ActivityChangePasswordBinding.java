/*
 * Binds the activity_change_password layout, a ConstraintLayout root, to two EditTextDelete inputs
 * and two TextViews. Both inflate overloads end in bind, which resolves the four required IDs in
 * sequence and either builds the immutable holder or throws a NullPointerException carrying the
 * name of the first view it could not find.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.garlevo.app.core.control.edit.EditTextDelete;
import com.tianmao.hlcd.R;

public final class ActivityChangePasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditTextDelete etPassword;

  @NonNull
  public final EditTextDelete etPasswordRe;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvTitle;

  /**
   * Only bind calls this, once every reference has passed its null check.
   */
  private ActivityChangePasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull EditTextDelete etPassword, @NonNull EditTextDelete etPasswordRe,
      @NonNull TextView tvGetCode, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.etPassword = etPassword;
    this.etPasswordRe = etPasswordRe;
    this.tvGetCode = tvGetCode;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityChangePasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true and a null parent, addView below throws NullPointerException; with
    // false, parent may be null.
    View root = inflater.inflate(R.layout.activity_change_password, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityChangePasswordBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout
    String missingId;
    // missingId is reassigned before each lookup so that, on break, it names the view just
    // searched for, e.g. "etPasswordRe" when R.id.et_password_re is absent.
    missingId: {
      missingId = "etPassword";
      EditTextDelete etPassword = rootView.findViewById(R.id.et_password);
      if (etPassword == null) {
        break missingId;
      }

      missingId = "etPasswordRe";
      EditTextDelete etPasswordRe = rootView.findViewById(R.id.et_password_re);
      if (etPasswordRe == null) {
        break missingId;
      }

      missingId = "tvGetCode";
      TextView tvGetCode = rootView.findViewById(R.id.tv_get_code);
      if (tvGetCode == null) {
        break missingId;
      }

      missingId = "tvTitle";
      // tv_title is looked up last; if every earlier ID resolves but this one does not, the
      // message ends in tvTitle.
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      // Requires the root to be a ConstraintLayout; any other type makes the cast throw.
      return new ActivityChangePasswordBinding((ConstraintLayout) rootView, etPassword,
          etPasswordRe, tvGetCode, tvTitle);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
