package com.garlevo.app.extensions

/**
 * Returns null for a null or empty map, an empty key, a missing key or a null value. Otherwise
 * returns the value's toString().
 */
fun Map<String, Any>?.getMapString(key: String?): String? {
    if (this.isNullOrEmpty()) {
        return null
    }
    if (key.isNullOrEmpty()) {
        return null
    }
    if (!this.containsKey(key)) {
        return null
    }
    try {
        return this[key]?.toString()
    } catch (ignored: Exception) {
    }
    return null
}

/**
 * Same lookup, but gives "" where getMapString gives null.
 */
fun Map<String, Any>?.getMapStringOrEmpty(key: String?): String {
    return getMapString(key) ?: ""
}
