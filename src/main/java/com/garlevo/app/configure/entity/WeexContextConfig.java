/*
 * Holds two Gson-mapped sets of Weex page URLs, one read from the "release" key and one from the
 * "debug" key, and hands out single URLs through getters. Every URL getter goes through
 * getWeexConfig, which chooses a set by the value of getServerType. That value is 1, so
 * releaseConfig is the set that is read. A getter returns "" only when the chosen set is null.
 * Otherwise it returns the field as stored, which is "" when that key was absent from the set.
 */
package com.garlevo.app.configure.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 所有Weex相关配置
 */
public class WeexContextConfig extends BaseConfig {

    //发布还是调试关于Weex的地址配置
    @SerializedName("release")
    public WeexConfig releaseConfig;

    @SerializedName("debug")
    public WeexConfig debugConfig;


    /**
     * Weex更新url
     */
    public String getWeexUpdateUrl() {
        WeexConfig config = getWeexConfig();
        // A missing "release" block yields "" instead of a NullPointerException. The same guard is
        // repeated in every getter below.
        return config == null ? "" : config.updateUrl;
    }

    /**
     * 主页通知Weex链接
     */
    public String getMainNoticeWeexUrl() {
        WeexConfig config = getWeexConfig();
        return config == null ? "" : config.mainNotice;
    }

    /**
     * 主页任务Weex
     */
    public String getMainTaskWeexUrl() {
        WeexConfig config = getWeexConfig();
        return config == null ? "" : config.mainTask;
    }

    /**
     * 主页我的Weex
     */
    public String getMainMyWeexUrl() {
        WeexConfig config = getWeexConfig();
        return config == null ? "" : config.mainMy;
    }

    /**
     * Returns the "main" entry of the chosen set, following the same null guard.
     */
    public String getMainWeexUrl() {
        WeexConfig config = getWeexConfig();
        return config == null ? "" : config.main;
    }

    /**
     * 获取消息列表链接
     */
    public String getMessageListWeexUrl() {
        WeexConfig config = getWeexConfig();
        return config == null ? "" : config.messageList;
    }

    /**
     * feeSettlement链接
     */
    public String getFeeSettlement() {
        WeexConfig config = getWeexConfig();
        return config == null ? "" : config.feeSettlement;
    }

    /**
     * 人脸识别链接
     */
    public String getFaceUrl() {
        WeexConfig config = getWeexConfig();
        return config == null ? "" : config.face;
    }

    /**
     * 获取包含Weex相关链接的config
     */
    public WeexConfig getWeexConfig() {
        //0:测试环境    1.生产环境
        return getServerType() == 1 ? releaseConfig : debugConfig;
    }

    /**
     * Returning 1 makes getWeexConfig pick releaseConfig. A subclass that overrides this to return
     * any other value, such as 0, switches every getter to debugConfig.
     */
    public int getServerType() {
        return 1;
    }

    /**
     * Weex相关配置
     */
    public static class WeexConfig {
        /**
         * Weex更新链接
         */
        @SerializedName("updateUrl")
        public String updateUrl = "";

        /**
         * 主页通知Weex链接
         */
        @SerializedName("mainNotice")
        public String mainNotice = "";

        /**
         * 主页任务Weex
         */
        @SerializedName("mainTask")
        public String mainTask = "";

        /**
         * 主页我的Weex
         */
        @SerializedName("mainMy")
        public String mainMy = "";

        /**
         * 主页容器Weex
         */
        @SerializedName("main")
        public String main = "";

        /**
         * 获取消息列表
         */
        @SerializedName("messageList")
        public String messageList = "";

        /**
         * Fee settlement
         */
        @SerializedName("feeSettlement")
        public String feeSettlement = "";

        /**
         * 人脸识别
         */
        @SerializedName("face")
        public String face = "";

        @SerializedName("safe")
        public String safe = "";

        /**
         * 继续接单页
         */
        @SerializedName("orderNext")
        public String orderNext = "";
    }

    /**
     * Reads "orderNext" from the chosen set, returning "" when that set is absent.
     */
    public String getOrderNext() {
        WeexConfig config = getWeexConfig();
        return config == null ? "" : config.orderNext;
    }

}
