package com.garlevo.app.activity

import android.app.Application
import android.content.Intent
import com.garlevo.app.AppContext
import com.garlevo.app.activity.listener.ActivityLifecycleListener
import com.garlevo.app.activity.listener.CommonLifeCallback
import com.garlevo.app.business.photo.PhotoPreviewLoader
import com.garlevo.app.configure.CommonConfigManager
import com.garlevo.app.configure.NativePermissionManager
import com.garlevo.app.configure.NotchSupportManager
import com.garlevo.app.configure.PersonalConfigManager
import com.garlevo.app.configure.VersionConfigManager
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.crash.CrashHandler
import com.garlevo.app.extensions.CountdownUtils
import com.garlevo.app.service.ServiceCar
import com.garlevo.app.util.notch.NotchProvider
import com.garlevo.app.utility.manager.lib.MessageDispatcher
import com.garlevo.app.utility.manager.lib.ResultHandler
import com.garlevo.app.utility.version.DownloadService
import com.garlevo.app.weex.adapter.ImageLoaderAdapter
import com.garlevo.app.weex.adapter.JsExceptionAdapter
import com.garlevo.app.weex.adapter.TrustAllHttpAdapter
import com.garlevo.app.weex.api.GarleVoHLOneApi
import com.garlevo.app.weex.component.HLCircleProgressComponent
import com.garlevo.app.weex.component.HLRichTextComponent
import com.previewlibrary.ZoomMediaLoader
import com.taobao.weex.InitConfig
import com.taobao.weex.WXSDKEngine

/**
 * Start-up steps of the app. The deferred steps run only after the privacy consent. Every step may
 * be called again (LoadingActivity repeats the deferred ones) and then does nothing twice for one
 * Application.
 */
object AppInitializer {

    private var uiApp: Application? = null
    private var weexApp: Application? = null
    private var ioApp: Application? = null
    private var lifeCallbackAdded = false

    @JvmStatic
    fun initEarlyUI(app: Application) {
        AppContext.setApplication(app)
        if (uiApp === app) return
        uiApp = app
        app.registerActivityLifecycleCallbacks(ActivityLifecycleListener())
        if (!lifeCallbackAdded) {
            lifeCallbackAdded = true
            ActivityStackManager.getInstance().addCallback(CommonLifeCallback())
            ServiceCar.listenDriverEvents()
        }
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        if (previous !is CrashHandler) {
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler(previous, app))
        }
        CountdownUtils.installErrorHandler()
        // The permission rationale dialog asks for its texts under this code.
        MessageDispatcher.getInstance().register(-40969, ResultHandler { _, _ ->
            NativePermissionManager.getInstance().permissionConfig
        })
        NotchProvider.detectNotch()
    }

    /**
     * Runs on an IO thread: creates the config managers, which read their stored copies.
     */
    @JvmStatic
    fun initEarlyIO(app: Application) {
        VersionConfigManager.getInstance()
        CommonConfigManager.getInstance()
        PersonalConfigManager.getInstance()
        WeexUrlConfigManager.getInstance()
        NativePermissionManager.getInstance()
        NotchSupportManager.getInstance()
    }

    @JvmStatic
    fun initDeferredUI(app: Application) {
        if (weexApp === app) return
        weexApp = app
        WXSDKEngine.initialize(
            app, InitConfig.Builder()
                .setImgAdapter(ImageLoaderAdapter())
                .setHttpAdapter(TrustAllHttpAdapter())
                .setJSExceptionAdapter(JsExceptionAdapter())
                .build()
        )
        // The JS-side names are not in the tree: "hlone" follows the "hloneQuery" page option.
        WXSDKEngine.registerModule("hlone", GarleVoHLOneApi::class.java)
        WXSDKEngine.registerComponent("hl-circle-progress", HLCircleProgressComponent::class.java)
        WXSDKEngine.registerComponent("hl-rich-text", HLRichTextComponent::class.java)
        ZoomMediaLoader.getInstance().init(PhotoPreviewLoader())
    }

    /**
     * Kept short, the splash waits for it: the config update itself runs on the task executor.
     */
    @JvmStatic
    @Synchronized
    fun initDeferredIO(app: Application) {
        if (ioApp === app) return
        ioApp = app
        VersionConfigManager.initialize()
    }

    /**
     * Finishes every page and stops the app's services; the process itself is left to the system.
     */
    @JvmStatic
    fun exitApp(app: Application) {
        ActivityStackManager.getInstance().exitApp()
        app.stopService(Intent(app, DownloadService::class.java))
        app.stopService(Intent(app, ServiceCar::class.java))
    }
}
