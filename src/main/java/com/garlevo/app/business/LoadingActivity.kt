/*
 * Gates app launch. If the signature check or the root check fails, the app exits. When the
 * activity is not the task root, it only forwards the deep link or push payload and finishes.
 * Otherwise it asks UserProtocolManager whether the protocol is agreed. On agreement it runs the
 * deferred init before routing to the main screen or login; without it, it waits a second before
 * routing.
 */
package com.garlevo.app.business

import android.content.Intent
import android.os.Bundle
import com.garlevo.app.activity.AppInitializer
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.core.base.BaseFragmentActivity
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.protocol.UserProtocolManager
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.util.RootChecker
import com.garlevo.app.util.SignatureUtil
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.router.Router
import com.garlevo.app.utility.rx.ObserverSimple
import com.garlevo.app.utility.rx.SingleLife
import com.tianmao.hlcd.R
import io.reactivex.Completable
import io.reactivex.CompletableObserver
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class LoadingActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)
            // The signature is compared against a fixed fingerprint. On failure the app exits and
            // the early return skips all later steps.
            val isSignValid =
                SignatureUtil.verifySignature("A5:94:27:D5:43:B6:5D:E0:DF:34:4D:28:8E:2A:6B:B7:7E:83:B6:19")
            if (!isSignValid) {
                LoggerTool.d("LoadingActivity", "签名验证不通过，不允许使用")
                AppInitializer.exitApp(application)
                return
            }
            if (RootChecker.isRooted()) {
                LoggerTool.d("LoadingActivity", "App已被Root，不允许使用")
                AppInitializer.exitApp(application)
                return
            }
            // A false result means the activity has already finished, so startup stops here.
            if (!handleDeepLink()) {
                return
            }
            // initialize for user protocol
            UserProtocolManager.checkUserProtocol(this)
                .observeOnMainThread()
                .subscribe(object : SingleLife<Boolean>(this) {
                    override fun onSuccess(t: Boolean) {
                        super.onSuccess(t)
                        // t is the protocol result and selects the branch in handleLoadState.
                        handleLoadState(t)
                    }
                })
        } catch (e: OutOfMemoryError) {
            e.printStackTrace()
        }
    }

    private fun handleDeepLink(): Boolean {
        // Being the task root marks a fresh launch, so the normal startup continues.
        if (isTaskRoot) {
            return true
        }
        // 不是任务栈根时，只转发链接或推送内容后关闭
        if (null != intent) {
            val data = intent.dataString
            if (!data.isNullOrEmpty()) {
                LoggerTool.d("LoadingActivity", "通过DeepLink打开：$data")
                // The URI string from the intent is routed straight away.
                Router.handleUrl(data, selfContext)
            }
            val extra = intent.getStringExtra("body")
            if (!extra.isNullOrEmpty()) {
                LoggerTool.d(
                    "CorePush",
                    "App被电源管理挂起了，此推送走了离线通道，请关闭本App的电源管理"
                )
                // A non-empty "body" extra is treated as a push payload and passed to PushManager.
                PushManager.onPushLaunch(extra)
            }
        }
        // Finishes whether or not anything was forwarded, and false tells onCreate to stop.
        finish()
        return false
    }

    private fun handleLoadState(protocolAgreed: Boolean) {
        // Deferred UI init runs on the main thread and deferred IO init runs on the io scheduler.
        // Navigation follows completion or error alike, so a failing init still leaves this
        // screen.
        if (protocolAgreed) {
            // 如果已经同意协议，那么此时需要初始化UI内容
            AppInitializer.initDeferredUI(application)
            Completable.create {
                AppInitializer.initDeferredIO(application)
                it.onComplete()
            }.subscribeOn(Schedulers.io())
                .subscribe(object : CompletableObserver {
                    override fun onSubscribe(d: Disposable) {
                    }

                    override fun onError(e: Throwable) {
                        navigateToMainOrLogin()
                    }

                    override fun onComplete() {
                        navigateToMainOrLogin()
                    }
                })
        } else {
            // 计时1秒后跳转
            Observable.timer(1, TimeUnit.SECONDS)
                .observeOnMain()
                .subscribe(object : ObserverSimple<Long>() {
                    override fun onNext(t: Long) {
                        navigateToMainOrLogin()
                    }
                })
        }
    }

    private fun navigateToMainOrLogin() {
        val userManager = CoreUserManager.getInstance()
        if (userManager.isLoggedIn) {
            LoggerTool.d("当前已登录状态，即将跳转到主页")
            // The user info is refreshed before leaving for the main screen.
            userManager.refreshUserInfo()
            // 跳转到主页面
            val intent = Intent(selfContext, MainActivity::class.java)
            // The launch intent's data and extras are copied onto the MainActivity intent, so deep
            // links and push extras reach it.
            val destUri = getIntent().data
            if (null != destUri) {
                intent.data = destUri
            }
            val extras = getIntent().extras
            extras?.let {
                intent.putExtras(it)
            }
            startActivity(intent)
            overridePendingTransition(R.anim.activity_no_anim, R.anim.activity_no_anim)
            finish()
            return
        }
        LoggerTool.d("当前未登录状态，即将跳转到登陆页")
        // Not logged in: the login flow receives the same data and extras, and this activity then
        // finishes.
        userManager.login(selfContext, intent.data, intent.extras)
        finish()
    }
}
