/*
 * Null-guarded wrappers around the app's JSON utilities for serialising, reading from a Reader and
 * parsing text, plus a JSONObject lookup of a single field.
 */
package com.garlevo.app.extensions

import org.json.JSONObject
import java.io.Reader
import java.lang.reflect.Type

object JsonUtils {

@JvmStatic
fun toJsonString(obj: Any?): String? {
    if (obj == null) {
        return null
    }
    return com.garlevo.app.util.json.JsonUtils.toJson2(obj)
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
    return com.garlevo.app.util.json.JsonUtils.fromJson4(this, type)
}

fun String?.getJsonField(field: String?): String? {
    if (isNullOrEmpty()) {
        return null
    }
    if (field.isNullOrEmpty()) {
        return null
    }
    // Malformed JSON and a missing key both give null; a present non-string value comes back in
    // its string form from getString.
    try {
        val jsonObject = JSONObject(this)
        if (jsonObject.has(field)) {
            return jsonObject.getString(field)
        }
    } catch (e: Exception) {
    }
    return null
}

@JvmStatic
fun <T> parseJson(text: String?, type: Class<T>): T? {
    if (text.isNullOrEmpty()) {
        return null
    }
    return com.garlevo.app.util.json.JsonUtils.fromJson3(text, type)
}
}
