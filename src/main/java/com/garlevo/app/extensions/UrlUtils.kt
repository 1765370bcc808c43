/*
 * Helpers for reading and appending URL query parameters. Reads go through android.net.Uri or a
 * manual split after the first '?'. Appending builds a key=value string with buildQueryString and
 * joins it to the link with '?' or '&'.
 */
package com.garlevo.app.extensions

import android.net.Uri

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.Locale

/**
 * 获取[url]小写形式的协议头
 * @return String?
 */
fun getLowerCaseScheme(url: String?): String? {
    if (url.isNullOrEmpty()) return null
    // The scheme is lowercased with the default locale; a URL without a scheme gives null.
    return Uri.parse(url).scheme?.lowercase(Locale.getDefault())
}

/**
 * 获取[url]中[param]的值
 * @param param String?
 * @return String?
 */
fun String?.getQueryParameter2(param: String?): String? {
    if (this.isNullOrEmpty()) return null
    if (param.isNullOrEmpty()) return null

    val url = this
    // Uri.getQueryParameter throws for non-hierarchical URIs such as mailto:, so any exception
    // becomes null.
    return try {
        Uri.parse(url).getQueryParameter(param)
    } catch (e: Exception) {
        null
    }
}

/**
 * 判断[url]路径中的[key]参数值是否是[value]
 * @param value String?
 * @return Boolean
 */
fun String?.hasQueryParameterValue(key: String?, value: String?): Boolean {
    if (this.isNullOrEmpty()) return false
    if (key.isNullOrEmpty()) return false
    // An empty expected value is always false, so this cannot test for a parameter that is present
    // but empty.
    if (value.isNullOrEmpty()) return false
    return this.getQueryParameter2(key) == value
}

/**
 * 解析链接里面的参数
 * @return Map<String, String>?
 */
fun String?.parseQueryParams(): Map<String, String>? {
    if (this.isNullOrEmpty()) return null
    val startIndex = this.indexOf("?")
    if (startIndex == -1) return null

    val map = LinkedHashMap<String, String>()

    // Everything after the first '?' is taken, including any '#' fragment, which ends up in the
    // last value.
    val paramString = this.substring(startIndex + 1)

    val paramList = paramString.split("&")
    paramList.forEach { oneParam ->
        val split = oneParam.split("=", limit = 2)
        val key = if (split.isNotEmpty()) split[0] else ""
        var value = ""
        if (split.size > 1) {
            // Only values are percent-decoded, keys stay raw; a part without '=' maps to "", and a
            // repeated key keeps its last value: "x?a=1&b=%20&a=2" gives {a=2, b=" "}.
            value = URLDecoder.decode(split[1], "utf-8")
        }
        map[key] = value
    }
    return map
}

/**
 * 给[url]拼接参数[map]
 * @param map Map<String, String>?
 * @param needEncode Boolean
 * @return String?
 */
fun String?.appendQueryParams(map: Map<String, String>?, needEncode: Boolean = true): String? {
    if (this.isNullOrEmpty()) return this
    if (map.isNullOrEmpty()) return this

    val paramStr = map.buildQueryString(needEncode)
    if (paramStr.isNullOrEmpty()) return this

    if (!this.contains("?")) {
        return "$this?$paramStr"
    }

    val link = this

    // For {y=2}: "a" becomes "a?y=2", "a?" becomes "a?y=2", and "a?x=1" becomes "a?x=1&y=2".
    return if (link.endsWithAny("?", "&")) {
        "$link$paramStr"
    } else "$link&$paramStr"
}

/**
 * 拼接参数字符
 * @param needEncode Boolean
 * @return String?
 */
fun Map<String, String>?.buildQueryString(needEncode: Boolean): String? {
    if (this.isNullOrEmpty()) return null

    val tmpList = ArrayList<String>(this.size)

    this.entries.forEach {
        // Values are form-encoded as UTF-8, so a space becomes '+'; keys are never encoded.
        val value = if (needEncode) URLEncoder.encode(it.value, "utf-8") else it.value
        tmpList.add("${it.key}=$value")
    }

    return tmpList.joinToString("&")
}
