/*
 * Holds one permission's display texts, which Gson fills from JSON through the SerializedName
 * keys, and carries them between Android components as a Parcelable. The prompt and ungrantDesc
 * getters put the app name in place of the $(appname) placeholder, and the other fields pass
 * through unchanged. CREATOR rebuilds an instance through the Parcel constructor, which reads the
 * five fields in the same order writeToParcel writes them.
 */
package com.garlevo.app.utility.permission.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garlevo.app.AppConstants;

import java.util.HashMap;

public class  PermissionItemConfig implements Parcelable {
   @SerializedName("title")
   String title;
   @SerializedName("prompt")
   String prompt;
   @SerializedName("ungrantdesc")
   String ungrantDesc;
   @SerializedName("promptConfirm")
   String promptConfirm;
   @SerializedName("promptScene")
   HashMap<String,String> promptScene;

   public String getPrompt() {
      // The replaced text is stored back into prompt, so the placeholder is substituted once and
      // later calls, and a later writeToParcel, see the finished text; a null or empty prompt is
      // returned as is.
      if(!TextUtils.isEmpty(prompt)){
         prompt=prompt.replace("$(appname)", AppConstants.appName);
      }
      return prompt;
   }

   public String getTitle() {
      return title;
   }

   public String getUngrantDesc() {
      if(!TextUtils.isEmpty(ungrantDesc)){
         ungrantDesc=ungrantDesc.replace("$(appname)", AppConstants.appName);
      }
      return ungrantDesc;
   }

   public PermissionItemConfig(){}




   public static final Creator<PermissionItemConfig> CREATOR = new Creator<PermissionItemConfig>() {
      @Override
      public PermissionItemConfig createFromParcel(Parcel in) {
         return new PermissionItemConfig(in);
      }

      @Override
      public PermissionItemConfig[] newArray(int size) {
         return new PermissionItemConfig[size];
      }
   };

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * Fields are written as title, prompt, ungrantDesc, promptConfirm, promptScene; the Parcel
    * constructor must read them in exactly this order or the values get swapped.
    */
   @Override
   public void writeToParcel(Parcel parcel, int i) {
      parcel.writeString(title);
      parcel.writeString(prompt);
      parcel.writeString(ungrantDesc);
      parcel.writeString(promptConfirm);
      parcel.writeSerializable(promptScene);
   }

   protected PermissionItemConfig(Parcel in) {
      this.title = in.readString();
      this.prompt = in.readString();
      this.ungrantDesc = in.readString();
      this.promptConfirm = in.readString();
      // promptScene comes back through Java serialization, so the unchecked cast matches the
      // HashMap that writeSerializable stored.
      this.promptScene = (HashMap<String, String>) in.readSerializable();
   }
}
