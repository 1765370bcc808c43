/*
 * Holds at most one pending LocationData in a process-wide singleton, handed out once by
 * consumeLocation.
 */
package com.garlevo.app.service.location

import com.garlevo.app.utility.location.LocationData

class LocationCache {

    private var location: LocationData? = null

    fun setLocation(location: LocationData?) {
        this.location = location
    }

    /**
     * 取出缓存的位置信息（返回副本）并清空缓存
     */
    fun consumeLocation(): LocationData? {
        val location = this.location
        if (location == null) return null
        // Callers get a copy, and the cache is cleared, so a second call returns null until
        // setLocation runs again.
        return LocationData(location).also {
            this.location = null
        }
    }

    companion object {
        private val lazyInstance = lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationCache() }

        @JvmStatic
        fun getInstance(): LocationCache = instance

        val instance: LocationCache
            /**
             * The JVM name avoids a clash with getInstance(), which this property's default getter
             * would also compile to.
             */
            @JvmName("instanceValue") get() {
                return lazyInstance.value
            }
    }
}
