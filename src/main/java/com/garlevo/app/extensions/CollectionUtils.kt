/*
 * Returns a collection's size, with null counted as 0.
 */
package com.garlevo.app.extensions

object CollectionUtils {
@JvmStatic
fun safeSize(list: Collection<*>?): Int {
    if (list.isNullOrEmpty()) {
        return 0
    }
    return list.size
}
}
