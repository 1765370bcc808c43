package com.garlevo.app.weex.cache;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/*
weex远程配置模型
 */
public class WeexModuleConfig {

    /**
     * 模块入口
     */
    @SerializedName("entry")
    private String entry = "";

    /**
     * 模块是否在线更新
     */
    @SerializedName("online")
    private String online = "";
    /**
     * h5模块地址
     */
    @SerializedName("h5url")
    private String h5Url = "";

    /**
     * 配置
     */
    @SerializedName("config")
    private HashMap<String, String> config;

    /**
     * Gson sets entry from the "entry" key through the field, so this setter does not affect
     * deserialization.
     */
    public void setEntry(String entry) {
        // No-op.
    }

    /**
     * Gets entry.
     *
     * @return the entry
     */
    public String getEntry() {

        return entry;
    }

    /**
     * Gets h 5 url.
     *
     * @return the h 5 url
     */
    public String getH5Url() {
        return h5Url;
    }

    /**
     * Gets online.
     *
     * @return the online
     */
    public String getOnline() {
        return online;
    }

    /**
     * Gets config.
     *
     * @return the config
     */
    public HashMap<String, String> getConfig() {
        // config is null unless the JSON has a "config" object. The string fields default to empty
        // when their keys are absent.
        return config;
    }

}
