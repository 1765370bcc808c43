/*
 * Groups the shared permission prompts and a map of per-permission PermissionItemConfig entries,
 * which Gson fills from JSON, and passes them between components as a Parcelable. Of these getters
 * only getDeniedPrompt substitutes the app name; commonPrompt and the item map are returned as
 * stored. Parceling flattens the map into a count followed by key and item pairs, and the Parcel
 * constructor rebuilds it into a new HashMap.
 */
package com.garlevo.app.utility.permission.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garlevo.app.AppConstants;

import java.util.HashMap;
import java.util.Map;

public class PermissionPromptConfig implements Parcelable {
   @SerializedName("permissionCommonPrompt")
   String commonPrompt;
   @SerializedName("permissionDeniedPrompt")
   String deniedPrompt;
   @SerializedName("permissionItem")
   Map<String, PermissionItemConfig> items;

   public Map<String, PermissionItemConfig> getItems() {
      return items;
   }

   public String getCommonPrompt() {
      return commonPrompt;
   }

   public String getDeniedPrompt() {
      // As in PermissionItemConfig, the substituted text overwrites the field, so $(appname) is
      // replaced on the first call and stays replaced.
      if(!TextUtils.isEmpty(deniedPrompt)){
         deniedPrompt=deniedPrompt.replace("$(appname)", AppConstants.appName);
      }
      return deniedPrompt;
   }

   public PermissionPromptConfig(){}


   public static final Creator<PermissionPromptConfig> CREATOR = new Creator<PermissionPromptConfig>() {
      @Override
      public PermissionPromptConfig createFromParcel(Parcel in) {
         return new PermissionPromptConfig(in);
      }

      @Override
      public PermissionPromptConfig[] newArray(int size) {
         return new PermissionPromptConfig[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   @Override
   public void writeToParcel(Parcel parcel, int i) {
      // The layout is commonPrompt, deniedPrompt, the entry count, then each entry's key string
      // followed by its item parcelable; the reading constructor depends on this exact sequence.
      parcel.writeString(commonPrompt);
      parcel.writeString(deniedPrompt);
      parcel.writeInt(items.size());
      for (Map.Entry<String, PermissionItemConfig> stringPermissionItemConfigEntry : items.entrySet()) {
         parcel.writeString(stringPermissionItemConfigEntry.getKey());
         parcel.writeParcelable(stringPermissionItemConfigEntry.getValue(),i);
      }
   }

   protected PermissionPromptConfig(Parcel in) {
      this.commonPrompt = in.readString();
      this.deniedPrompt = in.readString();
      // The count is read first to size the map and to know how many key and item pairs follow; a
      // count of 0 gives an empty map rather than null.
      int size=in.readInt();
      items=new HashMap<>(size);
      for (int i = 0; i < size; i++) {
         String s=in.readString();
         // PermissionItemConfig's class loader is passed so readParcelable can find its CREATOR.
         PermissionItemConfig item=in.readParcelable(PermissionItemConfig.class.getClassLoader());
         items.put(s,item);
      }
   }
}
