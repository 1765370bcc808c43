/*
 * Holds typed references to the twenty-one views of the map expand layout so callers can reach
 * them without repeated lookups. inflate adds the layout's views directly into a caller-supplied
 * parent and then hands that parent to bind. bind finds each view by id under the given root and
 * returns a binding only when every one exists. All references are final and set once in the
 * private constructor, so a binding stays fixed to the views found at bind time.
 */
package com.garlevo.app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.tianmao.hlcd.R;

public final class ViewMapExpandBinding implements ViewBinding {
  /**
   * The view given to bind; when the binding comes from inflate, this is the caller's parent
   * container rather than a separate layout root.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final ImageView ivCall;

  @NonNull
  public final ImageView ivCancel;

  @NonNull
  public final ImageView ivNext;

  @NonNull
  public final Space spaceAddressBottom;

  @NonNull
  public final Space spaceBottom;

  @NonNull
  public final TextView tvAddressEnd;

  @NonNull
  public final TextView tvAddressStart;

  @NonNull
  public final TextView tvCall;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvNext;

  @NonNull
  public final TextView tvPhone;

  @NonNull
  public final TextView tvPhoneDesc;

  @NonNull
  public final TextView tvPhoneTitle;

  @NonNull
  public final TextView tvTag;

  @NonNull
  public final TextView tvTopTitle;

  @NonNull
  public final View vBgAddress;

  @NonNull
  public final View vBgContent;

  @NonNull
  public final View vEnd;

  @NonNull
  public final View vIndicator;

  @NonNull
  public final View vSplit;

  @NonNull
  public final View vStart;

  /**
   * Private, so instances come only from bind, which has already checked that none of the
   * looked-up views is null.
   */
  private ViewMapExpandBinding(@NonNull View rootView, @NonNull ImageView ivCall,
      @NonNull ImageView ivCancel, @NonNull ImageView ivNext, @NonNull Space spaceAddressBottom,
      @NonNull Space spaceBottom, @NonNull TextView tvAddressEnd, @NonNull TextView tvAddressStart,
      @NonNull TextView tvCall, @NonNull TextView tvCancel, @NonNull TextView tvNext,
      @NonNull TextView tvPhone, @NonNull TextView tvPhoneDesc, @NonNull TextView tvPhoneTitle,
      @NonNull TextView tvTag, @NonNull TextView tvTopTitle, @NonNull View vBgAddress,
      @NonNull View vBgContent, @NonNull View vEnd, @NonNull View vIndicator, @NonNull View vSplit,
      @NonNull View vStart) {
    this.rootView = rootView;
    this.ivCall = ivCall;
    this.ivCancel = ivCancel;
    this.ivNext = ivNext;
    this.spaceAddressBottom = spaceAddressBottom;
    this.spaceBottom = spaceBottom;
    this.tvAddressEnd = tvAddressEnd;
    this.tvAddressStart = tvAddressStart;
    this.tvCall = tvCall;
    this.tvCancel = tvCancel;
    this.tvNext = tvNext;
    this.tvPhone = tvPhone;
    this.tvPhoneDesc = tvPhoneDesc;
    this.tvPhoneTitle = tvPhoneTitle;
    this.tvTag = tvTag;
    this.tvTopTitle = tvTopTitle;
    this.vBgAddress = vBgAddress;
    this.vBgContent = vBgContent;
    this.vEnd = vEnd;
    this.vIndicator = vIndicator;
    this.vSplit = vSplit;
    this.vStart = vStart;
  }

  /**
   * Returns the container the views were searched under, so for a binding made by inflate,
   * removing or replacing getRoot affects the caller's own parent.
   */
  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  /**
   * parent is required because the layout is inflated straight into it, and no overload returns a
   * detached view. The explicit null check fails fast with the message "parent" before any
   * inflation happens.
   */
  @NonNull
  public static ViewMapExpandBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The two-argument inflate attaches the new views to parent right away, so calling this twice
    // on the same parent adds a second copy and leaves duplicate ids under parent.
    inflater.inflate(R.layout.view_map_expand, parent);
    // Binding the parent rather than a returned child means the searches cover everything under
    // parent, including views it held before.
    return bind(parent);
  }

  /**
   * Looks up each view in the order the fields are declared and stops at the first one that
   * findViewById cannot find under rootView, a search that also checks rootView itself.
   */
  @NonNull
  public static ViewMapExpandBinding bind(@NonNull View rootView) {
    // Holds the field name of the first view that could not be found.
    String missingId;
    // The labeled block lets any failed lookup jump straight to the throw below while missingId
    // still names that view; reaching the return means all twenty-one lookups succeeded.
    missingId: {
      // Set before each lookup so that, for example, if iv_call and iv_cancel are found but
      // iv_next is not, the exception reports ivNext.
      missingId = "ivCall";
      ImageView ivCall = rootView.findViewById(R.id.iv_call);
      if (ivCall == null) {
        break missingId;
      }

      missingId = "ivCancel";
      ImageView ivCancel = rootView.findViewById(R.id.iv_cancel);
      if (ivCancel == null) {
        break missingId;
      }

      missingId = "ivNext";
      ImageView ivNext = rootView.findViewById(R.id.iv_next);
      if (ivNext == null) {
        break missingId;
      }

      missingId = "spaceAddressBottom";
      Space spaceAddressBottom = rootView.findViewById(R.id.space_address_bottom);
      if (spaceAddressBottom == null) {
        break missingId;
      }

      missingId = "spaceBottom";
      Space spaceBottom = rootView.findViewById(R.id.space_bottom);
      if (spaceBottom == null) {
        break missingId;
      }

      missingId = "tvAddressEnd";
      TextView tvAddressEnd = rootView.findViewById(R.id.tv_address_end);
      if (tvAddressEnd == null) {
        break missingId;
      }

      missingId = "tvAddressStart";
      TextView tvAddressStart = rootView.findViewById(R.id.tv_address_start);
      if (tvAddressStart == null) {
        break missingId;
      }

      missingId = "tvCall";
      TextView tvCall = rootView.findViewById(R.id.tv_call);
      if (tvCall == null) {
        break missingId;
      }

      missingId = "tvCancel";
      TextView tvCancel = rootView.findViewById(R.id.tv_cancel);
      if (tvCancel == null) {
        break missingId;
      }

      missingId = "tvNext";
      TextView tvNext = rootView.findViewById(R.id.tv_next);
      if (tvNext == null) {
        break missingId;
      }

      missingId = "tvPhone";
      TextView tvPhone = rootView.findViewById(R.id.tv_phone);
      if (tvPhone == null) {
        break missingId;
      }

      missingId = "tvPhoneDesc";
      TextView tvPhoneDesc = rootView.findViewById(R.id.tv_phone_desc);
      if (tvPhoneDesc == null) {
        break missingId;
      }

      missingId = "tvPhoneTitle";
      TextView tvPhoneTitle = rootView.findViewById(R.id.tv_phone_title);
      if (tvPhoneTitle == null) {
        break missingId;
      }

      missingId = "tvTag";
      TextView tvTag = rootView.findViewById(R.id.tv_tag);
      if (tvTag == null) {
        break missingId;
      }

      missingId = "tvTopTitle";
      TextView tvTopTitle = rootView.findViewById(R.id.tv_top_title);
      if (tvTopTitle == null) {
        break missingId;
      }

      missingId = "vBgAddress";
      View vBgAddress = rootView.findViewById(R.id.v_bg_address);
      if (vBgAddress == null) {
        break missingId;
      }

      missingId = "vBgContent";
      View vBgContent = rootView.findViewById(R.id.v_bg_content);
      if (vBgContent == null) {
        break missingId;
      }

      missingId = "vEnd";
      View vEnd = rootView.findViewById(R.id.v_end);
      if (vEnd == null) {
        break missingId;
      }

      missingId = "vIndicator";
      View vIndicator = rootView.findViewById(R.id.v_indicator);
      if (vIndicator == null) {
        break missingId;
      }

      missingId = "vSplit";
      View vSplit = rootView.findViewById(R.id.v_split);
      if (vSplit == null) {
        break missingId;
      }

      missingId = "vStart";
      View vStart = rootView.findViewById(R.id.v_start);
      if (vStart == null) {
        break missingId;
      }

      return new ViewMapExpandBinding(rootView, ivCall, ivCancel, ivNext, spaceAddressBottom,
          spaceBottom, tvAddressEnd, tvAddressStart, tvCall, tvCancel, tvNext, tvPhone, tvPhoneDesc,
          tvPhoneTitle, tvTag, tvTopTitle, vBgAddress, vBgContent, vEnd, vIndicator, vSplit,
          vStart);
    }
    // The message carries the field name, such as tvPhoneDesc, not the resource name
    // tv_phone_desc.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
