/*
 * Null-safe string helpers: prefix, suffix and equality tests against several candidates, and a
 * joiner that skips empty parts.
 */
package com.garlevo.app.extensions

/**
 * [str]是否以[strArr]中某个元素开头
 */
fun String?.startsWithAny(vararg strArr: String): Boolean {
    // A null or empty receiver is false even when an empty candidate is given, while a non-empty
    // receiver matches an empty candidate, since every string starts and ends with "".
    if (this.isNullOrEmpty()) return false
    for (str in strArr) {
        if (this.startsWith(str)) return true
    }
    return false
}

/**
 * [str]是否以[strArr]中某个元素结尾
 */
fun String?.endsWithAny(vararg strArr: String): Boolean {
    if (this.isNullOrEmpty()) return false
    for (str in strArr) {
        if (this.endsWith(str)) return true
    }
    return false
}

/**
 * [str]是否等于[strArr]中某个元素
 */
fun String?.equalsAny(vararg strArr: String): Boolean {
    if (this.isNullOrEmpty()) return false
    for (str in strArr) {
        if (str == this) return true
    }
    return false
}

/**
 * 拼接字符串
 *
 * @param one   第一个字符串
 * @param two   第二个字符串
 * @param divider 分隔符
 * @return  拼接后的字符串
 */
fun joinWithSeparator(one: String?, two: String?, divider: String?): String {
    var data = ""
    if (!one.isNullOrEmpty()) {
        data += one
    }
    if (!two.isNullOrEmpty()) {
        // The divider is added only when both parts are non-empty: ("a","b","-") gives "a-b",
        // (null,"b","-") gives "b".
        if (data.isNotEmpty() && !divider.isNullOrEmpty()) {
            data += divider
        }
        data += two
    }
    return data
}
