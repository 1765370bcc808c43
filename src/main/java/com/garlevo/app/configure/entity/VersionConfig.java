/*
 * Gson-mapped list of module entries. Each entry gives a module name, version code and name, a
 * display name, the minimum client version and a file name.
 */
package com.garlevo.app.configure.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * 配置文件管理，升级有关
 */

public class VersionConfig extends BaseConfig {

    /**
     * Has no initializer, so it is null when the JSON has no "items" key.
     */
    @SerializedName("items")
    public ArrayList<ConfigItem> configItems;

    /**
     * Absent keys leave the string fields as "" and versionCode as 0.
     */
    public static class ConfigItem {
        //模块名
        @SerializedName("moduleName")
        public String moduleName = "";
        //模块的版本code
        @SerializedName("versionCode")
        public int versionCode = 0;
        //模块的版本name
        @SerializedName("versionName")
        public String versionName = "";
        //App版本描述名
        @SerializedName("appName")
        public String appName = "";
        //客户端版本的最低要求
        @SerializedName("clientVersion")
        public String clientVersion = "";
        //模块的文件名
        @SerializedName("fileName")
        public String fileName = "";
    }

}
