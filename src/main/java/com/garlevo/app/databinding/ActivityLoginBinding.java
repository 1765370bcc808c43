/*
 * Binds six views of the activity_login layout, among them an AgreementView and an EditTextDelete,
 * to typed final fields with a private ConstraintLayout root. Both inflate overloads feed the
 * inflated root to bind, which checks every view before building the instance through the private
 * constructor. A missing view stops binding with a NullPointerException naming the first field
 * found absent.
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

import com.garlevo.app.business.account.control.AgreementView;
import com.garlevo.app.core.control.edit.EditTextDelete;
import com.tianmao.hlcd.R;

public final class ActivityLoginBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AgreementView av;

  @NonNull
  public final EditTextDelete etPhone;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvLoginByPassword;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleSub;

  private ActivityLoginBinding(@NonNull ConstraintLayout rootView, @NonNull AgreementView av,
      @NonNull EditTextDelete etPhone, @NonNull TextView tvGetCode,
      @NonNull TextView tvLoginByPassword, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleSub) {
    this.rootView = rootView;
    this.av = av;
    this.etPhone = etPhone;
    this.tvGetCode = tvGetCode;
    this.tvLoginByPassword = tvLoginByPassword;
    this.tvTitle = tvTitle;
    this.tvTitleSub = tvTitleSub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root passed into bind; the fields below all sit inside this tree.
    return rootView;
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater receives parent only for layout params; attachToRoot is always false so the
    // returned view is the layout's root, the one bind searches.
    View root = inflater.inflate(R.layout.activity_login, parent, false);
    if (attachToParent) {
      // Here parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its field name for the error message.
    int id;
    String missingName;
    missingId: {
      id = R.id.av;
      missingName = "av";
      // The lookup covers rootView and all its descendants; assigning to AgreementView casts the
      // result, so a view of another type with this ID throws ClassCastException.
      AgreementView av = rootView.findViewById(id);
      if (av == null) {
        break missingId;
      }

      id = R.id.et_phone;
      missingName = "etPhone";
      EditTextDelete etPhone = rootView.findViewById(id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.tv_get_code;
      missingName = "tvGetCode";
      TextView tvGetCode = rootView.findViewById(id);
      if (tvGetCode == null) {
        break missingId;
      }

      id = R.id.tv_login_by_password;
      missingName = "tvLoginByPassword";
      TextView tvLoginByPassword = rootView.findViewById(id);
      if (tvLoginByPassword == null) {
        break missingId;
      }

      id = R.id.tv_title;
      missingName = "tvTitle";
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_sub;
      missingName = "tvTitleSub";
      TextView tvTitleSub = rootView.findViewById(id);
      if (tvTitleSub == null) {
        break missingId;
      }

      // The layout's root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new ActivityLoginBinding((ConstraintLayout) rootView, av, etPhone, tvGetCode,
          tvLoginByPassword, tvTitle, tvTitleSub);
    }
    // Example: if etPhone and tvGetCode are both absent, etPhone is looked up first and the
    // message ends with "etPhone"; the numeric id is not used.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
