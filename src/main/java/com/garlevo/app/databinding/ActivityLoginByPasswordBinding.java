/*
 * Binds six views of the activity_login_by_password layout, two of them EditTextDelete fields, to
 * typed final fields with a private ConstraintLayout root. Both inflate overloads hand the
 * inflated root to bind. bind searches each ID in the alphabetical order of field names and builds
 * the instance only once all are found, so a returned binding holds no null field.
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

public final class ActivityLoginByPasswordBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AgreementView av;

  @NonNull
  public final EditTextDelete etPassword;

  @NonNull
  public final EditTextDelete etPhone;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleSub;

  private ActivityLoginByPasswordBinding(@NonNull ConstraintLayout rootView,
      @NonNull AgreementView av, @NonNull EditTextDelete etPassword,
      @NonNull EditTextDelete etPhone, @NonNull TextView tvConfirm, @NonNull TextView tvTitle,
      @NonNull TextView tvTitleSub) {
    this.rootView = rootView;
    this.av = av;
    this.etPassword = etPassword;
    this.etPhone = etPhone;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
    this.tvTitleSub = tvTitleSub;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the root that bind received; every field is a view within it.
    return rootView;
  }

  @NonNull
  public static ActivityLoginByPasswordBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the returned root must be placed in a parent by the caller.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityLoginByPasswordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater returns the layout's own root rather than parent,
    // while parent can still supply layout params.
    View root = inflater.inflate(R.layout.activity_login_by_password, parent, false);
    if (attachToParent) {
      // A true attachToParent fails if parent is null.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityLoginByPasswordBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its field name for the error message.
    int id;
    String missingName;
    missingId: {
      id = R.id.av;
      missingName = "av";
      AgreementView av = rootView.findViewById(id);
      if (av == null) {
        break missingId;
      }

      id = R.id.et_password;
      missingName = "etPassword";
      // etPassword and etPhone share the EditTextDelete type; they are told apart only by their
      // IDs, so swapping these IDs in the layout would bind each field to the other input.
      EditTextDelete etPassword = rootView.findViewById(id);
      if (etPassword == null) {
        break missingId;
      }

      id = R.id.et_phone;
      missingName = "etPhone";
      EditTextDelete etPhone = rootView.findViewById(id);
      if (etPhone == null) {
        break missingId;
      }

      id = R.id.tv_confirm;
      missingName = "tvConfirm";
      TextView tvConfirm = rootView.findViewById(id);
      if (tvConfirm == null) {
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

      // The cast requires the layout's root to be a ConstraintLayout; otherwise ClassCastException
      // is thrown.
      return new ActivityLoginByPasswordBinding((ConstraintLayout) rootView, av, etPassword, etPhone,
          tvConfirm, tvTitle, tvTitleSub);
    }
    // Reached only by a break; if etPassword and etPhone are both absent, etPassword is reported
    // because it is checked first.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
