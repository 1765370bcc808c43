/*
 * Holds the scroll view, four text views and shadow view of the user protocol layout as final
 * fields. The two-argument inflate requires a parent, inflates the layout into it and binds the
 * parent. bind can also be used directly on any view that contains the six ids. A binding is
 * returned only when every id resolves; otherwise a NullPointerException names the first field
 * whose view was not found.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class ViewUserProtocolBinding implements ViewBinding {
  /**
   * Whatever view bind received; through inflate, it is the parent container.
   */
  @NonNull
  private final View rootView;

  /**
   * The view with id sv must be a ScrollView or subclass, otherwise bind fails with a
   * ClassCastException instead of the missing-view message.
   */
  @NonNull
  public final ScrollView sv;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvConfirm;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUserProtocol;

  @NonNull
  public final View vShadow;

  private ViewUserProtocolBinding(@NonNull View rootView, @NonNull ScrollView sv,
      @NonNull TextView tvCancel, @NonNull TextView tvConfirm, @NonNull TextView tvTitle,
      @NonNull TextView tvUserProtocol, @NonNull View vShadow) {
    this.rootView = rootView;
    this.sv = sv;
    this.tvCancel = tvCancel;
    this.tvConfirm = tvConfirm;
    this.tvTitle = tvTitle;
    this.tvUserProtocol = tvUserProtocol;
    this.vShadow = vShadow;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewUserProtocolBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // Attaches to parent at once, so the binding's root is parent, and a second call on the same
    // parent duplicates every id.
    inflater.inflate(R.layout.view_user_protocol, parent);
    return bind(parent);
  }

  @NonNull
  public static ViewUserProtocolBinding bind(@NonNull View rootView) {
    // Holds the field name of the first view that could not be found.
    String missingId;
    // Checked in the order sv, tvCancel, tvConfirm, tvTitle, tvUserProtocol, vShadow; a break
    // skips the return and leaves missingId on the failing name.
    missingId: {
      missingId = "sv";
      ScrollView sv = rootView.findViewById(R.id.sv);
      if (sv == null) {
        break missingId;
      }

      missingId = "tvCancel";
      TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
      if (tvCancel == null) {
        break missingId;
      }

      missingId = "tvConfirm";
      TextView tvConfirm = rootView.findViewById(R.id.tv_confirm);
      if (tvConfirm == null) {
        break missingId;
      }

      missingId = "tvTitle";
      TextView tvTitle = rootView.findViewById(R.id.tv_title);
      if (tvTitle == null) {
        break missingId;
      }

      missingId = "tvUserProtocol";
      TextView tvUserProtocol = rootView.findViewById(R.id.tv_user_protocol);
      if (tvUserProtocol == null) {
        break missingId;
      }

      missingId = "vShadow";
      View vShadow = rootView.findViewById(R.id.v_shadow);
      if (vShadow == null) {
        break missingId;
      }

      return new ViewUserProtocolBinding(rootView, sv, tvCancel, tvConfirm, tvTitle, tvUserProtocol,
          vShadow);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
