/*
 * Reads a map value as text; a null or empty map or key, a missing key or a null value gives null,
 * which the second method turns into an empty string.
 */
package com.garlevo.app.extensions

object MapUtils {
@JvmStatic
fun getMapString(map: Map<String, *>?, key: String?): String? {
    if (map.isNullOrEmpty()) {
        return null
    }
    if (key.isNullOrEmpty()) {
        return null
    }
    if (!map.containsKey(key)) {
        return null
    }
    try {
        return map[key]?.toString()
    } catch (ignored: Exception) {
    }
    return null
}

@JvmStatic
fun getMapStringOrEmpty(map: Map<String, *>?, key: String?): String {
    return getMapString(map, key) ?: ""
}
}
