/*
 * Gson maps the "phones" JSON object into a two-level map, from an outer string key to an inner
 * map of string to string.
 */
package com.garlevo.app.configure.entity;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

/**
 * 刘海屏手机的支持列表
 */

public class NotchSupport extends BaseConfig {

    @SerializedName("phones")
    public HashMap<String, HashMap<String, String>> phones;
}
