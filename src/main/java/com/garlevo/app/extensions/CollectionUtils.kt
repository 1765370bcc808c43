package com.garlevo.app.extensions

/**
 * A null collection counts as 0, so callers need no null check.
 */
fun Collection<*>?.safeSize(): Int {
    if (this.isNullOrEmpty()) {
        return 0
    }
    return this.size
}
