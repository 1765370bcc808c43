/*
 * Stores the agreed protocol version as a string under one key in a dedicated shared-preferences
 * file. Writes, presence checks and reads all use that same file and key.
 */
package com.garlevo.app.protocol

import com.garlevo.app.storage2.SharedPrefs

/**
 * 用户协议同意版本号 本地保存
 */
object UserProtocolPrefs {

    private const val USER_PROTOCOL_FILE = "SP_FILE_USER_PROTOCOL"
    private const val KEY_USER_PROTOCOL_AGREE_VERSION = "last_user_protocol_allow_version"

    /**
     * 保存用户同意协议的版本号码
     * @param version String
     */
    @JvmStatic
    fun saveAllowedVersion(version: String) {
        SharedPrefs.putString2(USER_PROTOCOL_FILE, KEY_USER_PROTOCOL_AGREE_VERSION, version)
    }

    /**
     * 是否保存了同意协议的版本号
     * @return Boolean
     */
    @JvmStatic
    fun hasAllowedVersion(): Boolean {
        // True once any value has been saved under the key, whatever that value is.
        return SharedPrefs.getPrefs(USER_PROTOCOL_FILE).contains(KEY_USER_PROTOCOL_AGREE_VERSION)
    }

    /**
     * 获取已经同意了的协议的版本号
     * @return String?
     */
    @JvmStatic
    fun getAllowedVersion(): String? {
        // Null is passed as the default for a missing key.
        return SharedPrefs.getStringOrDefault(USER_PROTOCOL_FILE, KEY_USER_PROTOCOL_AGREE_VERSION, null)
    }

}
