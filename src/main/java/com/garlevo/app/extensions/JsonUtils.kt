package com.garlevo.app.extensions

import com.garlevo.app.util.json.JsonUtils
import org.json.JSONObject
import java.io.Reader
import java.lang.reflect.Type

/**
 * A null receiver gives null without calling JsonUtils.
 */
fun Any?.toJsonString(): String? {
    if (this == null) {
        return null
    }
    return JsonUtils.toJson(this)
}

/**
 * 从Reader获取json对象
 *
 * @param type json类型
 */
fun <T> Reader?.readJson(type: Type): T? {
    if (this == null) {
        return null
    }
    return JsonUtils.fromJsonReader(this, type)
}

/**
 * Returns null for empty text or field, a missing field, or text that is not a JSON object. Parse
 * errors are swallowed.
 */
fun String?.getJsonField(field: String?): String? {
    if (isNullOrEmpty()) {
        return null
    }
    if (field.isNullOrEmpty()) {
        return null
    }
    try {
        val jsonObject = JSONObject(this)
        if (jsonObject.has(field)) {
            return jsonObject.getString(field)
        }
    } catch (e: Exception) {
    }
    return null
}

/**
 * Null or empty text gives null.
 */
fun <T> String?.parseJson(type: Class<T>): T? {
    if (this.isNullOrEmpty()) {
        return null
    }
    return JsonUtils.fromJsonString(this, type)
}
