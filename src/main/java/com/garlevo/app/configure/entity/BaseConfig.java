package com.garlevo.app.configure.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Version fields every config file carries; a file without them has versionCode 0.
 */
public class BaseConfig implements IConfigEntity {
    @SerializedName("versionCode")
    public int versionCode;

    @SerializedName("versionName")
    public String versionName = "";

    @Override
    public String getVersionName() {
        return versionName;
    }

    @Override
    public int getVersionCode() {
        return versionCode;
    }
}
