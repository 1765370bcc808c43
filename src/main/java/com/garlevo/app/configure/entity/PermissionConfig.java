/*
 * Gson-mapped permission settings: a prompt config, a list of phone-number fragments and a map
 * read through getRefererHeadHost. isCanSendPhone checks a number against that list by substring
 * match. Every field is set only by deserialization and none is given a default list or map, so
 * each can be null when its JSON key is absent.
 */
package com.garlevo.app.configure.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.garlevo.app.utility.permission.entity.PermissionPromptConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 关于用戶权限相关的数据
 */
public class PermissionConfig extends BaseConfig {
    /**
     * 半透明弹窗权限提示conf
     */
    @SerializedName("permissionPromptConfig")
    public PermissionPromptConfig permissionPromptConfig;

    /**
     * 可以打电话的手机号白名单
     */
    @SerializedName("phone_white_list")
    public ArrayList<String> mPhoneWhiteList;

    /**
     * referer的head.host对应关系
     */
    @SerializedName("refererHeadHost")
    public HashMap<String, String> refererHeadHost = null;


    /**
     * Returns the stored map itself, which stays null unless the JSON supplied "refererHeadHost",
     * so callers must check for null.
     */
    public HashMap<String, String> getRefererHeadHost() {
        return refererHeadHost;
    }

    /**
     * 判断手机号是否可以调用手机
     *
     * @return true:可以调起；false:不可以调起
     */
    public boolean isCanSendPhone(String phone) {
        // An absent or empty list rejects every number, so no number passes until the config
        // supplies entries.
        if (mPhoneWhiteList == null || mPhoneWhiteList.size() == 0) {
            return false;
        }
        if (TextUtils.isEmpty(phone)) {
            return false;
        }
        int size = mPhoneWhiteList.size();
        for (int i = 0; i < size; i++) {
            // Matching uses contains, not equality: an entry "555" accepts "555" and also
            // "0555123". The first matching entry ends the loop.
            if (phone.contains(mPhoneWhiteList.get(i))) {
                return true;
            }
        }
        return false;
    }
}
