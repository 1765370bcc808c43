/*
 * Binds the five views of the activity_input_verify_sms_code layout, one of them a
 * VerifyCodeEditText, to typed final fields under a private ConstraintLayout root. Each inflate
 * overload inflates the layout and passes its root to bind. bind looks up each view and only then
 * calls the private constructor, so no field of a returned instance is null.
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

import com.garlevo.app.business.account.control.VerifyCodeEditText;
import com.tianmao.hlcd.R;

public final class ActivityInputVerifySmsCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final VerifyCodeEditText etVerifynumber;

  @NonNull
  public final TextView tvGetSmsCodeRe;

  @NonNull
  public final TextView tvSmsCodeError;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvTitleDesc;

  private ActivityInputVerifySmsCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull VerifyCodeEditText etVerifynumber, @NonNull TextView tvGetSmsCodeRe,
      @NonNull TextView tvSmsCodeError, @NonNull TextView tvTitle, @NonNull TextView tvTitleDesc) {
    this.rootView = rootView;
    this.etVerifynumber = etVerifynumber;
    this.tvGetSmsCodeRe = tvGetSmsCodeRe;
    this.tvSmsCodeError = tvSmsCodeError;
    this.tvTitle = tvTitle;
    this.tvTitleDesc = tvTitleDesc;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Gives back the root view that bind was called with.
    return rootView;
  }

  @NonNull
  public static ActivityInputVerifySmsCodeBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to inflating with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInputVerifySmsCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Supplying parent with attachToRoot false gives layout params from parent while still
    // returning the layout's root, which bind searches; the attach step follows separately.
    View root = inflater.inflate(R.layout.activity_input_verify_sms_code, parent, false);
    if (attachToParent) {
      // A true attachToParent needs a non-null parent here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInputVerifySmsCodeBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its field name for the error message.
    int id;
    String missingName;
    missingId: {
      id = R.id.et_verifynumber;
      missingName = "etVerifynumber";
      // The lookup result is cast to VerifyCodeEditText on assignment, so a view with this ID of
      // another class throws ClassCastException rather than returning null.
      VerifyCodeEditText etVerifynumber = rootView.findViewById(id);
      if (etVerifynumber == null) {
        break missingId;
      }

      id = R.id.tv_get_sms_code_re;
      missingName = "tvGetSmsCodeRe";
      TextView tvGetSmsCodeRe = rootView.findViewById(id);
      if (tvGetSmsCodeRe == null) {
        break missingId;
      }

      id = R.id.tv_sms_code_error;
      missingName = "tvSmsCodeError";
      TextView tvSmsCodeError = rootView.findViewById(id);
      if (tvSmsCodeError == null) {
        break missingId;
      }

      id = R.id.tv_title;
      missingName = "tvTitle";
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.tv_title_desc;
      missingName = "tvTitleDesc";
      TextView tvTitleDesc = rootView.findViewById(id);
      if (tvTitleDesc == null) {
        break missingId;
      }

      // Casting requires the layout's root to be a ConstraintLayout, or a ClassCastException is
      // thrown.
      return new ActivityInputVerifySmsCodeBinding((ConstraintLayout) rootView, etVerifynumber,
          tvGetSmsCodeRe, tvSmsCodeError, tvTitle, tvTitleDesc);
    }
    // Only a break reaches this line; because checks run in field-name order, tvGetSmsCodeRe is
    // reported if it and tvTitle are both absent.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
