/*
 * Code-login step of the SMS-code screen: it submits the phone and code through LoginApi while a
 * loading dialog shows. On success it returns RESULT_OK with the user and the code used, the code
 * under the same extra key ChangePasswordActivity reads. On failure it clears the code field and
 * toasts the error message.
 */
package com.garlevo.app.business.account

import android.app.Activity
import android.content.Intent
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.utility.rx.SingleLoading

/**
 * 验证码登录
 */
class InputLoginCodeActivity : InputSmsCodeBaseActivity() {

    override fun submitVerifyCode(phone: String, code: String) {
        LoginApi.loginWithPhoneCode(phone, code)
            .observeOnMainThread()
            .subscribe(object : SingleLoading<Entity<User>>(this, "正在登录") {
                override fun onSuccess(t: Entity<User>) {
                    super.onSuccess(t)
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("AccountModule.INTENT_EXTRA_USER", t.data)
                        putExtra("AccountModule.INTENT_EXTRA_CODE", code)
                    })
                    finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    // Emptying the field makes the user enter a new code.
                    binding.etVerifynumber.setText(null as CharSequence?)
                    showToast(e.message)
                }
            })
    }
}
