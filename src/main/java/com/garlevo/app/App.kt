/*
 * Runs app startup in two stages. The early UI and IO setup always runs: the UI part on the main
 * thread and the IO part through RxUtils.subscribeOnIo. The deferred stages run here only when the
 * user protocol was already agreed; otherwise LoadingActivity starts them after agreement. Memory
 * callbacks are passed on to Glide's caches.
 */
package com.garlevo.app

import android.app.Application
import android.content.Context
import androidx.annotation.Keep
import androidx.multidex.MultiDex
import com.bumptech.glide.Glide
import com.garlevo.app.activity.AppInitializer
import com.garlevo.app.extensions.RxUtils
import com.garlevo.app.protocol.UserProtocolManager
import com.garlevo.app.utility.log.LoggerTool

@Keep
class App : Application() {

    companion object {
        const val TAG = "ApplicationInit"
    }

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Installed in attachBaseContext so classes in secondary dex files can be loaded by the
        // time onCreate runs.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // 记录开始时间
        val startTime = System.currentTimeMillis()
        // 初始化UI
        AppInitializer.initEarlyUI(this)
        RxUtils.subscribeOnIo { AppInitializer.initEarlyIO(this@App) }
        // 判断协议是否已经同意过
        if (UserProtocolManager.isProtocolAgreed()) {
            LoggerTool.d(TAG, "当前已同意用户协议")
            // 延迟初始化UI
            AppInitializer.initDeferredUI(this)
            // 延迟初始化IO
            RxUtils.subscribeOnIo { AppInitializer.initDeferredIO(this@App) }
        }
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        Glide.get(this).trimMemory(level)
    }
}
