/*
 * Binds the six views of the activity_face_verification_fail layout, including a Space, to typed
 * final fields beside a private ConstraintLayout root. Both inflate overloads end in bind, and
 * bind is the only caller of the private constructor, so every instance has all fields set.
 * Lookups run in the alphabetical order of the field names, which decides which name a failure
 * reports.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class ActivityFaceVerificationFailBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivPhoto;

  @NonNull
  public final Space spaceRight;

  @NonNull
  public final TextView tvDesc;

  @NonNull
  public final TextView tvRetry;

  @NonNull
  public final TextView tvSkip;

  @NonNull
  public final TextView tvTitle;

  private ActivityFaceVerificationFailBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivPhoto, @NonNull Space spaceRight, @NonNull TextView tvDesc,
      @NonNull TextView tvRetry, @NonNull TextView tvSkip, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.ivPhoto = ivPhoto;
    this.spaceRight = spaceRight;
    this.tvDesc = tvDesc;
    this.tvRetry = tvRetry;
    this.tvSkip = tvSkip;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    // Hands back the root that was passed to bind, not a copy or a new lookup.
    return rootView;
  }

  @NonNull
  public static ActivityFaceVerificationFailBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent, so the returned root is unattached and has no parent-derived
    // layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityFaceVerificationFailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but attachToRoot false yields the layout's own root, which bind
    // needs; parent only supplies layout params here.
    View root = inflater.inflate(R.layout.activity_face_verification_fail, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, or this call fails.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityFaceVerificationFailBinding bind(@NonNull View rootView) {
    // The first missing view breaks out with its field name for the error message.
    int id;
    String missingName;
    missingId: {
      id = R.id.iv_photo;
      missingName = "ivPhoto";
      ImageView ivPhoto = rootView.findViewById(id);
      if (ivPhoto == null) {
        break missingId;
      }

      id = R.id.space_right;
      missingName = "spaceRight";
      // A Space has no drawing of its own but still needs this ID in the layout; if it is absent,
      // binding fails like any other view.
      Space spaceRight = rootView.findViewById(id);
      if (spaceRight == null) {
        break missingId;
      }

      id = R.id.tv_desc;
      missingName = "tvDesc";
      TextView tvDesc = rootView.findViewById(id);
      if (tvDesc == null) {
        break missingId;
      }

      id = R.id.tv_retry;
      missingName = "tvRetry";
      TextView tvRetry = rootView.findViewById(id);
      if (tvRetry == null) {
        break missingId;
      }

      id = R.id.tv_skip;
      missingName = "tvSkip";
      TextView tvSkip = rootView.findViewById(id);
      if (tvSkip == null) {
        break missingId;
      }

      id = R.id.tv_title;
      missingName = "tvTitle";
      TextView tvTitle = rootView.findViewById(id);
      if (tvTitle == null) {
        break missingId;
      }

      // Requires the layout's root to be a ConstraintLayout, or this cast throws
      // ClassCastException.
      return new ActivityFaceVerificationFailBinding((ConstraintLayout) rootView, ivPhoto,
          spaceRight, tvDesc, tvRetry, tvSkip, tvTitle);
    }
    // Example: with spaceRight and tvRetry both absent, spaceRight is checked first, so the
    // message reads "Missing required view with ID: spaceRight"; the numeric id is not reported.
    throw new NullPointerException("Missing required view with ID: ".concat(missingName));
  }
}
