/*
 * Keeps the signed-in user in memory and in preferences storage, and runs the login, logout and
 * session-expiry flows around that record. Reads go through the user getter, which falls back to
 * UserStorage when the cache is empty. setUser and clearLocalUser always update both layers
 * together. Logout runs in order: a confirmation dialog, a server request, local clearing, then
 * main-thread callbacks. Session expiry clears local data and forces the login page without any
 * server call; a successful logout and a session expiry both end in notifyLogoutSuccess, which
 * posts loginStatus "0", while updateUser sends "1".
 */
package com.garlevo.app.user.session

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.AppConstants
import com.garlevo.app.mvp.ActivityResultListener
import com.garlevo.app.business.account.LoginActivity
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.core.base.FragmentCallbacks
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.util.ActivityLauncher
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.extensions.filterTrue
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.extensions.subscribeOnMainThread
import com.garlevo.app.storage2.SharedPrefs
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.router.Router
import com.garlevo.app.utility.rx.SingleLoading
import com.garlevo.app.utility.rx.SingleSimple
import com.garlevo.app.weex.util.NotificationHelper
import io.reactivex.Single
import io.reactivex.SingleEmitter
import java.util.regex.Pattern

/**
 * 用户管理
 */
@SuppressLint("CheckResult")
class CoreUserManager {

    /**
     * 缓存用户对象
     */
    private var cachedUser: User? = user

    /**
     * 保存用户信息
     */
    fun setUser(userInfo: User) {
        // Memory is updated before the disk write, so later reads of user return this object
        // without going to storage.
        cachedUser = userInfo
        UserStorage.saveUser(userInfo)
    }

    /**
     * 获取用户信息，优先从内存中获取
     */
    val user: User?
        get() = cachedUser?.also {
            LoggerTool.d("CoreUser","使用内存中的用户数据")
        } ?: run {
            // When the cache is empty, the stored user is loaded and cached. If nothing is stored,
            // this returns null and storage is read again on every later access. cachedUser's
            // initializer calls this getter while the field is still null, so construction takes
            // this branch once.
            val u = UserStorage.loadUser()
            LoggerTool.d("CoreUser","读取磁盘中的用户数据")
            cachedUser = u
            u
        }

    /**
     * 用户是否已登录
     */
    val isLoggedIn: Boolean
        get() {
            // Logged in means a user record whose account and token are both non-empty. For
            // example, a saved user with an account but token "" counts as logged out.
            val user = user
            if (user == null) {
                LoggerTool.d("CoreUser","用户数据未空，当前未登录")
                return false
            }
            val userId = user.account
            if (userId.isNullOrEmpty()) {
                LoggerTool.d("CoreUser","用户ID为空，当前未登录")
                return false
            }
            val token = user.token
            if (token.isNullOrEmpty()) {
                LoggerTool.d("CoreUser","用户Token为空，当前未登录")
                return false
            }
            return true
        }
    /**
     * 刷新用户信息
     */
    fun refreshUserInfo() {
        // On success the fresh user replaces both the cached and stored copies, then
        // AppConstants.code is posted through EventManager. onError is not overridden here.
        LoginApi.loadFaceAuthUser().subscribe(object : SingleSimple<User>() {
            override fun onSuccess(user: User) {
                super.onSuccess(user)
                setUser(user)
                EventManager.getInstance().post(AppConstants.code)
            }
        })
    }

    /**
     * 清空用户数据
     */
    private fun clearLocalUser() {
        cachedUser = null
        UserStorage.clearUser()
    }

    /**
     * 清空用户数据
     */
    private fun logoutClear() {
        LoggerTool.d("CoreUser","清空用户数据")
        // Order: the local user is cleared first, then push is disabled, then SharedPrefs.clear2
        // runs on "jrpc_native". Each step is unconditional.
        clearLocalUser()
        LoggerTool.d("CoreUser","禁用推送")
        PushManager.disablePush()
        LoggerTool.d("CoreUser","清空jrpc数据")
        SharedPrefs.clear2("jrpc_native")
    }

    /**
     * 登录
     */
    fun login(
        context: Context,
        data: Uri? = null,
        bundle: Bundle? = null,
        requestCode: Int? = 10000,
        listener: ActivityResultListener? = null
    ) {
        LoggerTool.d("CoreUser","调用登录")
        // data and bundle are added to the intent only when non-null. requestCode (10000 unless
        // given) and listener are passed straight to ActivityLauncher.
        val intent = Intent(context, LoginActivity::class.java)
            .apply {
                data?.let {
                    setData(it)
                }
                bundle?.let {
                    putExtras(it)
                }
            }
        ActivityLauncher.startActivity(context, listener, intent, requestCode)
    }

    /**
     * 登录，成功后打开指定地址
     */
    fun loginWithRedirect(context: Context, redirectUrl: String?) {
        // Uses request code 4097. redirectUrl is acted on only when the listener reports success.
        // A context implementing FragmentCallbacks takes precedence over the plain Activity route
        // through Router.
        login(context, null, null, 4097) { isOk, _, _ ->
            if (isOk) {
                if (context is FragmentCallbacks) {
                    context.onLoginSuccessBySpecialUrl(redirectUrl)
                } else if (context is Activity) {
                    Router.handleUrl(redirectUrl, context)
                }
            }
        }
    }

    /**
     * 获取账户
     */
    val account: String?
        get() = user?.account

    /**
     * 会话失效的处理
     */
    @Synchronized
    fun handleSessionExpired() {
        // Synchronized, so concurrent expiry reports run one at a time. Returns silently when no
        // current context is available.
        val activity = ActivityStackManager.getInstance().getCurrentContext() ?: return
        // 如果首先弹出的是登录页面那就不再弹出其他页面了
        if (activity.javaClass.name == LoginActivity::class.java.name) {
            return
        }
        // 清空数据
        logoutClear()
        LoggerTool.d("CoreUser","打开登录页")
        // 强制回到登录页面
        val intent = Intent(activity, LoginActivity::class.java)
        intent.putExtra("INTENT_DATA_KEY_IS_SESSION_EXPIRE", true)
        activity.startActivity(intent)
        notifyLogoutSuccess()
    }

    private fun notifyLogoutSuccess() {
        LoggerTool.d("CoreUser","发送退出登录事件给Activity")
        EventManager.getInstance().postEvent("MODULE_COMMON_EVENT_LOGOUT_SUCCESS")

        LoggerTool.d("CoreUser","发送退出登录事件给weex")
        NotificationHelper.sendNotificationWithData(
            "notify_LogChange",
            mapOf("loginStatus" to "0")
        )
    }

    /**
     * 退出登录
     */
    @JvmOverloads
    fun logout(
        context: Context,
        isGoToLoginPage: Boolean = true,
        callback: (() -> Unit)? = null
    ) {
        // The dialog's answer gates LoginApi.logout(). Local data is cleared in doOnSuccess only
        // after the server call succeeds, so a failed request leaves the user signed in locally.
        // observeOnMainThread puts LogoutCallback's handlers on the main thread.
        showLogoutDialog()
            .filterTrue()
            // 去请求登出，通知服务器进行登出操作
            .flatMapSingle {
                LoginApi.logout()
            }
            // 登出成功，清空数据
            .doOnSuccess {
                logoutClear()
            }
            .observeOnMainThread() //回到在这里规定代码在主线程中
            .subscribe(LogoutCallback(isGoToLoginPage, context, this, callback))
    }

    /**
     * 退出登录回调
     */
    private class LogoutCallback(
        private val isGoToLoginPage: Boolean,
        private val context: Context,
        private val CoreUser: CoreUserManager,
        private val callback: (() -> Unit)?
    ) : SingleLoading<Entity<Empty>>(context, "正在退出登录") {

        /**
         * Runs after local data has been cleared. It opens a fresh login page only when
         * isGoToLoginPage is true, then notifies listeners, and invokes the optional callback
         * last.
         */
        override fun onSuccess(response: Entity<Empty>) {
            super.onSuccess(response)
            if (isGoToLoginPage) {
                LoggerTool.d("CoreUser","退出登录成功，打开登录页")
                context.startActivity(Intent(context, LoginActivity::class.java))
            }
            CoreUser.notifyLogoutSuccess()
            callback?.invoke()
        }

        /**
         * Errors are only logged: no data is cleared and callback is not invoked.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            LoggerTool.e("CoreUser","退出登录失败",e)
        }
    }

    /**
     * 显示弹框
     */
    private fun showLogoutDialog(): Single<Boolean> {
        // Single.create defers the dialog until subscription, and subscribeOnMainThread builds it
        // on the main thread.
        return Single.create<Boolean> { emitter -> showLogoutConfirm(emitter) }
            .subscribeOnMainThread()
    }

    private fun showLogoutConfirm(emitter: SingleEmitter<Boolean>) {
        val activity = ActivityStackManager.getInstance().getCurrentContext()
        // Only the "退出" button emits true; the cancel button and the two remaining handlers emit
        // false. A SingleEmitter delivers only its first value, so a handler firing after a button
        // press has no effect.
        DialogUtil.showConfirmCancelDialog(
            activity, null, "确定退出登录吗？",
            "取消", { emitter.onSuccess(false) },
            "退出",{ emitter.onSuccess(true) },
            { emitter.onSuccess(false) },
            {emitter.onSuccess(false)})
    }
    /**
     * 检查用户名是否为6到16位数字与大小写字母组合
     */
    fun isValidUsername(str: String?): Boolean {
        // Accepts 6 to 16 ASCII letters or digits in any mix. "abc123" and "123456" match; "abc12"
        // (5 chars) and "abc_123" do not. Null gives false.
        val regex = "^[a-zA-Z0-9]{6,16}$"
        return str != null && Pattern.compile(regex).matcher(str).matches()
    }

    /**
     * A single instance is created lazily, under a lock, on first access.
     */
    companion object {
        /**
         * CoreUserManager对象
         */
        private val lazyInstance: Lazy<CoreUserManager> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                CoreUserManager()
            }

        @JvmStatic
        fun getInstance(): CoreUserManager = lazyInstance.value

        val instance: CoreUserManager
            @JvmName("instanceValue") get() = lazyInstance.value
    }
    /**
     * 更新账户信息
     */
    fun updateUser(info: User?) {
        // Null input is ignored and stored data is left untouched.
        if (info == null){
            LoggerTool.d("CoreUser","用户数据无效")
            return}
        LoggerTool.d("CoreUser","保存用户数据${info}")
        // The user is saved even without a token, but weex receives loginStatus "1" only when the
        // token is non-empty, the same token check isLoggedIn uses.
        setUser(info)
        val jsonToken = info.token
        if (jsonToken.isNullOrEmpty()) {
            LoggerTool.d("CoreUser","用户无token，未完全登录成功")
            return
        }
        NotificationHelper.sendNotificationWithData(
            "notify_LogChange",
            mapOf("loginStatus" to "1")
        )
    }
}
