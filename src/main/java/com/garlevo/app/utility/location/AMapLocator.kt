/*
 * Runs single-shot, high-accuracy location fixes through one AMapLocationClient and passes each
 * result to every waiting callback. Registering a new callback starts a request. The listener then
 * destroys the client, wraps the result in LocationData and, based on its error code, notifies and
 * removes each callback. So one result reaches every caller registered before it arrived. The
 * client, the request start time and the callback map are shared state of the single lazily
 * created instance.
 */
package com.garlevo.app.utility.location

import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.garlevo.app.AppContext
import com.garlevo.app.utility.log.LoggerTool
import java.util.concurrent.ConcurrentHashMap

/**
 * @作用 定位类
 */
class AMapLocator private constructor() {

    private var locationClient: AMapLocationClient? = null
    private var startTime: Long = 0
    private val locationOption = AMapLocationClientOption()
    /**
     * Keyed by each callback's hashCode, so two callbacks with equal hash codes count as one and
     * the second is never stored.
     */
    private val callbacks = ConcurrentHashMap<Int, LocationCallback>()

    companion object {
        // Created on first access; SYNCHRONIZED makes concurrent first callers receive the same
        // instance.
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AMapLocator() }
    }

    interface LocationCallback {
        fun onLocationSuccess(locationData: LocationData)
        fun onLocationError(locationData: LocationData)
    }

    init {
        locationOption.locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        locationOption.isNeedAddress = true
        locationOption.isLocationCacheEnable = true
        locationOption.isGpsFirst = false
        locationOption.httpTimeOut = 30000
        // 单次定位
        locationOption.isOnceLocation = true
        locationOption.isSensorEnable = true
        // 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
    }

    /**
     * 监听器
     */
    private val locationListener = AMapLocationListener { aMapLocation ->
        stopLocation() // 拿到结果就释放资源
        // stopLocation has already run above, so a callback that calls addCallback during
        // notification gets a freshly built client rather than this one.
        val locationData = LocationData(aMapLocation)
        // Error code 0 means success; any other value takes the failure path.
        if (locationData.error == 0) {
            notifySuccess(locationData)
        } else {
            notifyFailure(locationData)
        }
    }

    /**
     * 添加callback
     */
    fun addCallback(callback: LocationCallback) {
        LoggerTool.d("LocationByAMap", "尝试将call添加进callbackMap")
        // putIfAbsent returns null only for a new key, so re-adding a callback that is already
        // waiting neither duplicates it nor starts another request.
        if (callbacks.putIfAbsent(callback.hashCode(), callback) == null) {
            LoggerTool.d("LocationByAMap", "callbackMap添加成功")
            startLocation()
        } else {
            LoggerTool.d("LocationByAMap", "callbackMap已存在此回调, 无需重复添加")
        }
    }

    /**
     * 定位成功，通知并移除所有回调
     */
    private fun notifySuccess(locationData: LocationData) {
        // Measured from the startTime recorded after the most recent startLocation call.
        val duration = System.currentTimeMillis() - startTime
        val string = locationData.toString().replace("#", "\n")
        LoggerTool.d("LocationByAMap", "定位成功：\n耗时：${duration}毫秒\n$string")
        val it = callbacks.iterator()
        while (it.hasNext()) {
            val callback = it.next().value
            // Removed before it is invoked, so a callback that re-registers itself inside its
            // handler is stored again and starts a new request.
            it.remove()
            callback.onLocationSuccess(locationData)
        }
    }

    /**
     * 开始定位
     */
    @Synchronized
    fun startLocation() {
        try {
            // An existing client is reused; startLocation is then called on it again.
            if (locationClient == null) {
                LoggerTool.d("LocationByAMap", "开始创建LocationClient")
                locationClient = AMapLocationClient(AppContext.getContext()).apply {
                    setLocationOption(locationOption) // 设置定位参数
                    setLocationListener(locationListener) // 设置定位监听
                }
            } else {
                LoggerTool.e("LocationByAMap", "LocationClient已存在")
            }
            // 启动定位
            LoggerTool.d("LocationByAMap", "LocationClient.startLocation()")
            locationClient?.startLocation()
            startTime = System.currentTimeMillis()
        } catch (e: Exception) {
            e.printStackTrace()
            // The client is torn down, but registered callbacks stay in the map unnotified until a
            // later result arrives.
            stopLocation()
        }
    }

    /**
     * 释放高德定位资源
     */
    fun stopLocation() {
        LoggerTool.d("LocationByAMap", "释放定位资源")
        locationClient?.also {
            it.stopLocation()
            it.onDestroy()
        }
        // Cleared so the next startLocation builds a new client with the option and listener
        // attached.
        locationClient = null
    }


    /**
     * 定位失败，通知并移除所有回调
     */
    private fun notifyFailure(locationData: LocationData) {
        LoggerTool.d("LocationByAMap", "定位错误")
        val it = callbacks.iterator()
        while (it.hasNext()) {
            val callback = it.next().value
            it.remove()
            callback.onLocationError(locationData)
        }
    }
}
