/*
 * Binds the seven views of the activity_face_verification layout to typed final fields, with the
 * ConstraintLayout root kept privately and exposed through getRoot. Both inflate overloads funnel
 * into bind, which looks up every view before the private constructor runs, so a returned instance
 * never holds a null field. A layout lacking any listed ID fails at once with a
 * NullPointerException naming the first absent field.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class ActivityFaceVerificationBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CheckBox cb;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final TextView tv;

  @NonNull
  public final TextView tvAgreementLink;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvStart;

  @NonNull
  public final TextView tvTitle;

  private ActivityFaceVerificationBinding(@NonNull ConstraintLayout rootView, @NonNull CheckBox cb,
      @NonNull ImageView ivPhoto, @NonNull TextView tv, @NonNull TextView tvAgreementLink,
      @NonNull TextView tvDesc, @NonNull TextView tvStart, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.cb = cb;
    this.ivPhoto = ivPhoto;
    this.tv = tv;
    this.tvAgreementLink = tvAgreementLink;
    this.tvDesc = tvDesc;
    this.tvStart = tvStart;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Returns the same view bind received, so the binding and the inflated tree share one root
    // instance.
    return rootView;
  }

  @NonNull
  public static ActivityFaceVerificationBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent with false leaves the root detached and without layout params taken from a
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceVerificationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent while forcing attachToRoot to false lets the inflater build layout params
    // from parent yet still return the inflated root, not parent, which bind must search from;
    // attaching is then done by hand.
    View root = inflater.inflate(R.layout.activity_face_verification, parent, false);
    if (attachToParent) {
      // A true attachToParent requires a non-null parent, or this call throws.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceVerificationBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its field name for the error message.
    int id;
    String missingName;
    missingId: {
      id = R.id.cb;
      missingName = "cb";
      // The lookup searches rootView and its descendants; the result is cast to CheckBox on
      // assignment, so a view with this ID of another type throws ClassCastException.
      CheckBox cb = rootView.findViewById(id);
      if (cb == null) {
        break missingId;
      }

      id = R.id.iv_photo;
      missingName = "ivPhoto";
      ImageView ivPhoto = rootView.findViewById(id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.tv;
      missingName = "tv";
      TextView tv = rootView.findViewById(id);
      if (tv == null) {
        break missingId;
      }

      id = R.id.tv_agreement_link;
      missingName = "tvAgreementLink";
      TextView tvAgreementLink = rootView.findViewById(id);
      if (tvAgreementLink == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      missingName = "tvDesc";
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_start;
      missingName = "tvStart";
      TextView tvStart = rootView.findViewById(id);
      if (tvStart == null) {
        break missingId;
      }

      id = R.id.tv_title;
      missingName = "tvTitle";
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout; any other root type throws
      // ClassCastException here.
      return new ActivityFaceVerificationBinding((ConstraintLayout) rootView, cb, ivPhoto, tv,
          tvAgreementLink, tvDesc, tvStart, tvTitle);
    }
    // Reached only through a break; if tv and tvDesc are both absent, tv is checked first, so the
    // message ends with "tv".
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
