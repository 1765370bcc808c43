/*
 * Process-wide holder for the Application, a lazily created singleton and a clock-offset
 * singleton. setApplication must run before getApplication or getContext; otherwise the lateinit
 * field throws UninitializedPropertyAccessException. The singleton keeps the Weex cache manager,
 * which is created on the first getDefaultWeexCache call and reused after that.
 */
package com.garlevo.app

import android.app.Application
import android.content.Context
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.weex.cache.WeexCacheListener
import com.garlevo.app.weex.cache.WeexCacheManager
import com.garlevo.app.weex.cache.WeexCacheRegistry
import com.garlevo.app.weex.cache.WeexModule

class AppContext private constructor() {

    var weexCache: WeexCacheManager? = null

    val startTime: Long = 0

    var initialized = false

    /**
     * Server clock minus device clock in ms; 0 until a server time is known.
     */
    class APlus private constructor() {
        /**
         * Example: if the server reads 10 000 ms and the device reads 9 000 ms, the offset is 1
         * 000.
         */
        var serverTimeOffset = 0L

        companion object {
            private val INSTANCE = APlus()

            @JvmStatic
            fun getInstance(): APlus = INSTANCE
        }
    }

    companion object {
        private lateinit var app: Application

        @JvmStatic
        fun setApplication(app: Application) {
            AppContext.app = app
        }

        @JvmStatic
        fun getApplication(): Application {
            return app
        }

        /**
         * Starts as true and changes only through setEnabled.
         */
        private var enabled = true

        fun setEnabled(enabled: Boolean) {
            AppContext.enabled = enabled
        }

        fun isEnabled(): Boolean {
            return enabled
        }

        /**
         * SYNCHRONIZED makes concurrent first callers share a single AppContext.
         */
        val instance: AppContext by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { AppContext() }

        @JvmStatic
        fun getContext(): Context {
            return getApplication()
        }

        @JvmStatic
        fun getDefaultWeexCache(): WeexCacheManager {
            if (instance.weexCache == null) {
                // The manager is keyed by the configured weexUpdateUrl and "tianmao". Its listener
                // asks WeexUrlConfigManager to update on each status callback and does nothing on
                // errors or module updates.
                instance.weexCache = WeexCacheRegistry.getInstance()
                    .getManager(
                        WeexUrlConfigManager.getInstance().config.weexUpdateUrl,
                        "tianmao",
                        object : WeexCacheListener {
                            override fun onStatus(moduleName: String) {
                                WeexUrlConfigManager.getInstance().update()
                            }

                            override fun onError(desc: String, code: Int) {
                            }

                            override fun onModuleUpdated(module: WeexModule) {
                            }
                        })
            }
            return instance.weexCache!!
        }
    }
}
