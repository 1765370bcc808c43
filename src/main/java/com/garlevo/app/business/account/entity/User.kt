package com.garlevo.app.business.account.entity

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

/**
 * @param token 令牌
 * @param account 用户账号
 * @param driverName 司机姓名
 * @param phone 司机手机号码
 * @param driverId 司机 ID
 * @param pwdType 是否需要进行密码强度校验
 * @param faceAuth 是否需要进行人脸识别
 * @param failureContinues 登录失败尝试次数
 * @param recruitUrl 加入
 * @param travelRecordButton 行程记录按钮
 */
@Keep
@Parcelize
data class User(
    var token: String? = "",
    var account: String? = "",
    var driverName: String? = "",
    var phone: String? = "",
    var driverId: String? = "",
    var pwdType: String? = "",
    var faceAuth: String? = "",
    var failureContinues: String? = "",
    var recruitUrl: String? = "",
    var travelRecordButton: String? = ""
) : Parcelable {
    /**
     * Null fields are left out, so every value is non-null. Empty strings are kept. For example,
     * User(account = null) gives eight keys, each mapped to "".
     */
    fun toMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = mutableMapOf()
        if (token != null) {
            map["token"] = token!!
        }
        if (account != null) {
            map["account"] = account!!
        }
        if (driverName != null) {
            map["driverName"] = driverName!!
        }
        if (phone != null) {
            map["phone"] = phone!!
        }
        if (driverId != null) {
            map["driverId"] = driverId!!
        }
        if (pwdType != null) {
            map["pwdType"] = pwdType!!
        }
        if (faceAuth != null) {
            map["faceAuth"] = faceAuth!!
        }
        if (failureContinues != null) {
            map["failureContinues"] = failureContinues!!
        }
        // recruitUrl is never put in the map.
        if (travelRecordButton != null) {
            map["travelRecordButton"] = travelRecordButton!!
        }

        return map
    }
}
