/*
 * Holds the parts of the btn_flat layout as final fields: a LinearLayout root with a
 * RotateImageView on each side and a TextView. inflate creates the tree and bind resolves the
 * three children by ID. bind then returns the wrapper or throws with the name of the first missing
 * view.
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

import com.garlevo.app.core.control.image.RotateImageView;
import com.tianmao.hlcd.R;

public final class BtnFlatBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RotateImageView btnImgLeft;

  @NonNull
  public final RotateImageView btnImgRight;

  @NonNull
  public final TextView btnTxt;

  private BtnFlatBinding(@NonNull LinearLayout rootView, @NonNull RotateImageView btnImgLeft,
      @NonNull RotateImageView btnImgRight, @NonNull TextView btnTxt) {
    this.rootView = rootView;
    this.btnImgLeft = btnImgLeft;
    this.btnImgRight = btnImgRight;
    this.btnTxt = btnTxt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BtnFlatBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BtnFlatBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflates against parent to get its layout params but leaves attaching to the addView below.
    // That call runs only when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.btn_flat, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BtnFlatBinding bind(@NonNull View rootView) {
    // Name of the first view that could not be found.
    String missingId;
    // Each lookup records its name in missingId before the null check, so the throw reports the
    // first absent view. With btnImgRight missing, btnImgLeft is found, the message ends in
    // "btnImgRight", and btnTxt is never searched.
    missingId: {
      missingId = "btnImgLeft";
      RotateImageView btnImgLeft = (RotateImageView) rootView.findViewById(R.id.btnImgLeft);
      if (btnImgLeft == null) {
        break missingId;
      }

      missingId = "btnImgRight";
      RotateImageView btnImgRight = (RotateImageView) rootView.findViewById(R.id.btnImgRight);
      if (btnImgRight == null) {
        break missingId;
      }

      missingId = "btnTxt";
      TextView btnTxt = (TextView) rootView.findViewById(R.id.btnTxt);
      if (btnTxt == null) {
        break missingId;
      }

      return new BtnFlatBinding((LinearLayout) rootView, btnImgLeft, btnImgRight, btnTxt);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
