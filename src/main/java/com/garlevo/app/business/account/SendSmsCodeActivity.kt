/*
 * Password-reset entry screen for the logged-in user: tapping tvGetCode sends an SMS code to the
 * user's phone. Only when sending succeeds does it open InputVerifyCodeActivity, wrapped as a
 * Single whose value is the entered code. VerifyCodeObserver receives that code and calls
 * openChangePassword, which launches ChangePasswordActivity with it. This screen finishes with
 * RESULT_OK only when that activity reports success. The user is snapshotted once in shouldInit
 * and every later step reads that snapshot.
 */
package com.garlevo.app.business.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.core.control.ktx.addViewFocus
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.databinding.ActivitySendSmsCodeBinding
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.extensions.subscribeOnMainThread
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.util.ActivityLauncher
import com.garlevo.app.utility.rx.SingleLife
import com.garlevo.app.utility.rx.SingleLoading
import io.reactivex.Single

/**
 * 发送短信页面
 */
@HLActivityConfig(isImmersionBarEnabled = false)
class SendSmsCodeActivity : BaseBindActivity<ActivitySendSmsCodeBinding>() {

    /**
     * Null when no user is logged in, in which case the label is left unchanged and tapping does
     * nothing.
     */
    private var currentUser: User? = null

    override fun shouldInit(savedInstanceState: Bundle?, persistentState: Bundle?): Boolean {
        // Assigned before delegating to super, so the snapshot exists before initView reads it.
        currentUser = CoreUserManager.instance.user
        return super.shouldInit(savedInstanceState, persistentState)
    }

    override fun initView(savedInstanceState: Bundle?) {
        binding.tvGetCode.apply {
            addViewFocus(this)
            setOnClickListener {
                requestSmsCode()
            }
        }
        val phone: String? = currentUser?.phone
        if (!phone.isNullOrEmpty()) {
            binding.tvPhone.text = "您的账号:$phone"
        }
    }

    /**
     * 请求发送短信
     */
    private fun requestSmsCode() {
        // Returns silently when the user or its phone is null. An empty phone is not filtered here
        // and is still sent.
        val phone: String = currentUser?.phone ?: return
        LoginApi.sendSmsCode(phone)
            .observeOnMainThread()
            .subscribe(object : SingleLoading<Entity<Empty>>(this, "正在发送验证码") {
                override fun onSuccess(t: Entity<Empty>) {
                    super.onSuccess(t)
                    waitForVerifyCode(phone)
                }

                override fun onError(t: Throwable) {
                    super.onError(t)
                    showToast(t.message)
                }
            })
    }

    /**
     * 打开验证码输入页面
     */
    private fun waitForVerifyCode(mobile: String) {
        createVerifyCodeObservable(selfContext, mobile)
            .subscribeOnMainThread()
            .subscribe(VerifyCodeObserver(this, this))
    }

    /**
     * A nested class rather than an inner one, so it reaches the activity through the explicit
     * reference. It overrides only onSuccess; errors are left to SingleLife.
     */
    class VerifyCodeObserver constructor(
        context: Context,
        private val activity: SendSmsCodeActivity
    ) : SingleLife<String>(context) {

        override fun onSuccess(code: String) {
            super.onSuccess(code)
            activity.openChangePassword(code)
        }
    }

    /**
     * Rx创建验证码输入
     */
    private fun createVerifyCodeObservable(context: Context, mobile: String): Single<String> {
        // The emitter is completed from the launcher callback under request code 888, so the
        // Single emits only after the input screen returns.
        return Single.create { emitter ->
            val intent = Intent(context, InputVerifyCodeActivity::class.java)
            intent.putExtra("AccountModule.INTENT_EXTRA_PHONE", mobile)
            ActivityLauncher.startActivity(context, { resultCode, data, extra ->
                if (resultCode) {
                    // A missing code extra becomes an empty string, not null.
                    emitter.onSuccess(data?.getStringExtra("AccountModule.INTENT_EXTRA_CODE") ?: "")
                } else {
                    // Any non-OK result, including backing out, becomes an error, and
                    // VerifyCodeObserver does not handle that case itself.
                    emitter.onError(NullPointerException("验证失败"))
                }
            }, intent, 888)
        }
    }

    /**
     * 打开修改密码页
     * @param code 验证码
     */
    private fun openChangePassword(code: String?) {
        val intent = Intent(selfContext, ChangePasswordActivity::class.java)
        intent.putExtra("AccountModule.INTENT_EXTRA_CODE", code)
        // Request code 90 is used. If the password change does not report success, this screen
        // stays open and the user can request a code again.
        ActivityLauncher.startActivity(
            selfContext,
            { isOk, data, extra ->
                if (isOk) {
                    setResult(RESULT_OK)
                    finish()
                }
            }, intent, 90
        )
    }
}
