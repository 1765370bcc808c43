package com.garlevo.app.extensions

import com.garlevo.app.util.TypeUtils

object ParseUtils {
/**
 * 解析Int
 * @param defVal Int
 * @return Int
 */
@JvmStatic
fun parseIntOrDefault(string: String?,defVal:Int):Int{
    // This is a thin Kotlin entry point, and parsing and fallback rules live in TypeUtils.
    return TypeUtils.parseIntOrDefault(string,defVal)
}
}
