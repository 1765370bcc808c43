/*
 * Interprets debug commands of the form key:value and carries them out. A command can show the
 * current user in a copyable dialog, route a test URL, toggle Weex remote debugging, or assemble a
 * device and client report. Only the report comes back asynchronously: it is built inside a Single
 * and published through infoLiveData. Its subscription is held in disposable, so a newer request
 * replaces an older one and onCleared releases it.
 */
package com.garlevo.app.business.test

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.garlevo.app.AppContext
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.extensions.CountdownUtils
import com.garlevo.app.extensions.ioToMainThread
import com.garlevo.app.init.network.UrlHelper
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.util.notch.NotchProvider
import com.garlevo.app.utility.router.Router
import com.garlevo.app.utility.rx.SingleSimple
import com.taobao.weex.WXEnvironment
import com.taobao.weex.WXSDKEngine
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable

/**
 *
 * 功能描述：APP基本信息
 *
 */
class AppInfoViewModel(application: Application) : AndroidViewModel(application) {
    val infoLiveData = MutableLiveData<String>()

    // 获取客户端信息的订阅
    var disposable: Disposable? = null

    /**
     * 处理用户输入命令
     */
    fun handleCommand(command: String?) {
        // Splitting with limit 2 keeps any further colons in the value: "a:b:c" gives key "a" and
        // value "b:c", while "getClientInfo" alone gives value null. A null command or an unknown
        // key matches no branch, and any exception thrown by a branch is caught and dropped.
        try {
            // 格式key:value
            val keyValue = command?.split(":", limit = 2)

            // 获取key
            val key = keyValue?.firstOrNull()

            // 获取value
            val value = if (keyValue != null && keyValue.size > 1) keyValue[1] else null
            when (key) {
                "getClientInfo" -> { // 获取当前客户端信息
                    sendClientInfo()
                }
                "testurl" -> { // 打开测试页面
                    openTestUrl(value)
                }
                "closeweexdebug" -> { // 关闭调试模式
                    closeWeexDebug()
                }
                "weexdebug" -> { // 打开调试模式
                    openWeexDebug(value)
                }
                "showuid" -> { // 查看用户信息
                    showUid()
                }
            }
        } catch (e: Exception) {

        }
    }

    /**
     * 查看用户信息
     */
    private fun showUid() {
        val user = CoreUserManager.instance.user
        val userString = user?.toString();
        // The dialog message and the copy action use the same string, and both are null when user
        // is null.
        DialogUtil.showConfirmCancelDialog(ActivityStackManager.getInstance().getCurrentContext(),
                message = userString,
                rightBtnText = "关闭", leftBtnText = "复制",
                leftBtnClickListener = {
                    // 复制
                    DeviceUtils.copyToClipboard(AppContext.getContext(), userString)
                })
    }

    /**
     * 打开测试页面
     */
    private fun openTestUrl(url: String?) {
        // An empty or missing value does nothing; otherwise the URL is passed to Router with the
        // current top context.
        if (!url.isNullOrEmpty()) {
            Router.handleUrl(url, ActivityStackManager.getInstance().getCurrentContext())
        }
    }

    /**
     * 打开WEEX测试模式
     */
    private fun openWeexDebug(host: String?) {
        // The host fills a debug proxy URL on fixed port 8088. The flags are set first and
        // WXSDKEngine.reload() comes after, so the engine restarts with them; closeWeexDebug
        // resets the same flags before its own reload.
        if (!host.isNullOrEmpty()) {
            AppContext.instance.initialized = true
            WXEnvironment.sDebugServerConnectable = true
            WXEnvironment.sRemoteDebugMode = true
            WXEnvironment.sRemoteDebugProxyUrl = "ws://$host:8088/debugProxy/native"

            WXSDKEngine.reload()
        }
    }

    /**
     * 关闭WEEX测试模式
     */
    private fun closeWeexDebug() {
        AppContext.instance.initialized = false
        WXEnvironment.sDebugServerConnectable = false
        WXEnvironment.sRemoteDebugMode = false
        WXSDKEngine.reload()
    }

    /**
     * 发送当前的客户端信息
     */
    private fun sendClientInfo() {
        Single
                .create<String> { buildClientInfo(it) }
                .ioToMainThread()
                .doOnSubscribe { onInfoSubscribed(it) }
                .subscribe(object : SingleSimple<String>() {
                    // Assigning value rather than posting requires this callback to run on the
                    // main thread. The string reaches the activity's observer, which writes it to
                    // the result view.
                    override fun onSuccess(t: String) {
                        super.onSuccess(t)
                        infoLiveData.value = t
                    }
                })
    }

    private fun buildClientInfo(emitter: SingleEmitter<String>) {
        val context: Application = getApplication()

        //userID
        val account = CoreUserManager.instance.account
        // A missing account or platform value prints as an empty string. Each further item is
        // appended on its own line, and the text is emitted once, at the end.
        var info = "userid=${account ?: ""}"

        //平台信息p
        val p = UrlHelper.buildPlatformParam()
        info += "\np=${p ?: ""}"

        //MCC&MNC
        info += "\nMCC&MNC=${DeviceUtils.getNetworkOperator(context)}"

        //网络连接方式
        info += "\n网络链接方式=${DeviceUtils.getNetworkTypeName(context)}"

        //HLOPlatform
        info += "\nHLOPlatform=${UrlHelper.buildDeviceInfo(false)}"

        //是否存在NavigationBar
        info += "\n是否存在NavigationBar=${DeviceUtils.hasNavigationBar(context)}"

        //NavigationBar高度
        info += "\nNavigationBar高度=${DeviceUtils.getNavigationBarHeight(context)}"

        //状态栏高度
        info += "\n状态栏高度=${DeviceUtils.getStatusBarHeight(context)}"

        // 是否为挖孔屏手机
        info += "\n是否为挖孔屏手机" + NotchProvider.hasNotch

        // 挖孔屏的宽度
        info += "\n挖孔屏的宽度" + NotchProvider.notchWidth

        // 挖孔屏的高度
        info += "\n挖孔屏的高度" + NotchProvider.notchHeight

        emitter.onSuccess(info)
    }

    private fun onInfoSubscribed(disposable: Disposable) {
        // Disposes the previous report subscription before storing the new one, so only the most
        // recent request stays live.
        CountdownUtils.disposeQuietly(this.disposable)
        this.disposable = disposable
    }

    override fun onCleared() {
        super.onCleared()
        CountdownUtils.disposeQuietly(this.disposable)
    }
}
