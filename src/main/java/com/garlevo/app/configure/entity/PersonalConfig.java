/*
 * Gson-mapped content for the about screen: a list of entries, each with a main title, a subtitle
 * and an action URL, plus a description string for the version page.
 */
package com.garlevo.app.configure.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Both fields start non-null, an empty list and "", so a missing JSON key leaves them usable; an
 * explicit JSON null still overrides them.
 */
public class PersonalConfig extends BaseConfig {
    /**
     * 关于我界面的数据
     */
    @SerializedName("aboutInfoConfigList")
    public List<AboutInfoConfig> aboutInfoConfigList = new ArrayList<>();

    /**
     * 版本信息页的描述提示
     */
    @SerializedName("appInfoDesc")
    public String appInfoDesc = "";

    /**
     * Each field defaults to "" when its key is absent from an entry.
     */
    public static class AboutInfoConfig {
        /**
         * 关于信息数据主标题
         */
        @SerializedName("mainTitle")
        public String mainTitle = "";

        /**
         * 关于信息数据次标题
         */
        @SerializedName("subTitle")
        public String subTitle = "";

        /**
         * 关于信息数据跳转地址
         */
        @SerializedName("actionUrl")
        public String actionUrl = "";
    }
}
