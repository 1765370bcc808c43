/*
 * Exposes the three TextViews of the activity_send_sms_code layout and its ConstraintLayout root
 * as final fields. Both inflate overloads end in bind, which looks the views up by ID in field
 * order and builds the instance only when all three are present.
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

import com.tianmao.hlcd.R;

public final class ActivitySendSmsCodeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvGetCode;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvTitleEt;

  private ActivitySendSmsCodeBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView tvGetCode, @NonNull TextView tvPhone, @NonNull TextView tvTitleEt) {
    this.rootView = rootView;
    this.tvGetCode = tvGetCode;
    this.tvPhone = tvPhone;
    this.tvTitleEt = tvTitleEt;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySendSmsCodeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySendSmsCodeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here. The view is added to it below when
    // attachToParent is true, which requires parent to be non-null.
    View root = inflater.inflate(R.layout.activity_send_sms_code, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySendSmsCodeBinding bind(@NonNull View rootView) {
    // Name of the first view that could not be found.
    String missingId;
    // missingId is set before each lookup, so a break carries that name to the throw. If tv_phone
    // is absent, tvGetCode is found first, the exception names "tvPhone", and tv_title_et is never
    // searched.
    missingId: {
      missingId = "tvGetCode";
      TextView tvGetCode = (TextView) rootView.findViewById(R.id.tv_get_code);
      if (tvGetCode == null) {
        break missingId;
      }

      missingId = "tvPhone";
      TextView tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
      if (tvPhone == null) {
        break missingId;
      }

      missingId = "tvTitleEt";
      TextView tvTitleEt = (TextView) rootView.findViewById(R.id.tv_title_et);
      if (tvTitleEt == null) {
        break missingId;
      }

      // The root cast expects a ConstraintLayout, and any other root throws ClassCastException.
      return new ActivitySendSmsCodeBinding((ConstraintLayout) rootView, tvGetCode, tvPhone,
          tvTitleEt);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
