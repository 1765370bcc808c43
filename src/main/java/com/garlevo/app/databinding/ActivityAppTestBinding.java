/*
 * Binds the activity_app_test layout, rooted in a ConstraintLayout, to an EditText and four
 * TextViews. inflate creates the tree and always routes through bind, so both entry paths share
 * the same checks: each required ID is looked up in turn, and if any lookup fails a
 * NullPointerException naming the first missing one is thrown instead of returning the holder.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class ActivityAppTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnCommit;

  @NonNull
  public final EditText suggestEdt;

  @NonNull
  public final TextView tvGetClientInfo;

  @NonNull
  public final TextView tvResult;

  @NonNull
  public final TextView tvTesturl;

  /**
   * Private; instances come only from bind, after every argument is known to be non-null.
   */
  private ActivityAppTestBinding(@NonNull ConstraintLayout rootView, @NonNull TextView btnCommit,
      @NonNull EditText suggestEdt, @NonNull TextView tvGetClientInfo, @NonNull TextView tvResult,
      @NonNull TextView tvTesturl) {
    this.rootView = rootView;
    this.btnCommit = btnCommit;
    this.suggestEdt = suggestEdt;
    this.tvGetClientInfo = tvGetClientInfo;
    this.tvResult = tvResult;
    this.tvTesturl = tvTesturl;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAppTestBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAppTestBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is hard-coded false so the returned view is the inflated root; attaching is
    // done by hand only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.activity_app_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAppTestBinding bind(@NonNull View rootView) {
    // Name of the first required view that is missing from the layout
    String missingId;
    // Example: if btn_commit and suggest_edt exist but tv_get_client_info does not, the break
    // leaves missingId at "tvGetClientInfo" and the thrown message reads "Missing required view
    // with ID: tvGetClientInfo".
    missingId: {
      missingId = "btnCommit";
      TextView btnCommit = rootView.findViewById(R.id.btn_commit);
      if (btnCommit == null) {
        break missingId;
      }

      missingId = "suggestEdt";
      EditText suggestEdt = rootView.findViewById(R.id.suggest_edt);
      if (suggestEdt == null) {
        break missingId;
      }

      missingId = "tvGetClientInfo";
      TextView tvGetClientInfo = rootView.findViewById(R.id.tv_get_client_info);
      if (tvGetClientInfo == null) {
        break missingId;
      }

      missingId = "tvResult";
      TextView tvResult = rootView.findViewById(R.id.tv_result);
      if (tvResult == null) {
        break missingId;
      }

      missingId = "tvTesturl";
      TextView tvTesturl = rootView.findViewById(R.id.tv_testurl);
      if (tvTesturl == null) {
        break missingId;
      }

      // Casting to ConstraintLayout requires the inflated root to be one; bind on a view of any
      // other type fails here with ClassCastException.
      return new ActivityAppTestBinding((ConstraintLayout) rootView, btnCommit, suggestEdt,
          tvGetClientInfo, tvResult, tvTesturl);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
