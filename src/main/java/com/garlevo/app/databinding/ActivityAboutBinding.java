/*
 * Binds the activity_about layout to three typed child views under a LinearLayout root. The
 * inflate overloads feed the inflated root into bind, which finds hangban_about, layContainer and
 * txtVersion by ID and returns the holder, or throws naming the first missing view.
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

public final class ActivityAboutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView hangbanAbout;

  @NonNull
  public final LinearLayout layContainer;

  @NonNull
  public final TextView txtVersion;

  private ActivityAboutBinding(@NonNull LinearLayout rootView, @NonNull TextView hangbanAbout,
      @NonNull LinearLayout layContainer, @NonNull TextView txtVersion) {
    this.rootView = rootView;
    this.hangbanAbout = hangbanAbout;
    this.layContainer = layContainer;
    this.txtVersion = txtVersion;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // Produces a root with no parent; nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, which may be null here, only informs layout params; attaching waits for the
    // check below.
    View root = inflater.inflate(R.layout.activity_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAboutBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout
    String missingId;
    // Labeled block: a null lookup breaks out with missingId set, while success returns from
    // inside it, so the throw after it is skipped.
    missingId: {
      missingId = "hangbanAbout";
      TextView hangbanAbout = rootView.findViewById(R.id.hangban_about);
      if (hangbanAbout == null) {
        break missingId;
      }

      missingId = "layContainer";
      LinearLayout layContainer = rootView.findViewById(R.id.layContainer);
      if (layContainer == null) {
        break missingId;
      }

      missingId = "txtVersion";
      TextView txtVersion = rootView.findViewById(R.id.txtVersion);
      if (txtVersion == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException here.
      return new ActivityAboutBinding((LinearLayout) rootView, hangbanAbout, layContainer,
          txtVersion);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
