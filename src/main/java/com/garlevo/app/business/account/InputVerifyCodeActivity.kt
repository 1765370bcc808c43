/*
 * Checks the typed SMS code with LoginApi. When the code is accepted, it hands the code back to
 * the caller as the code extra with RESULT_OK and closes the screen.
 */
package com.garlevo.app.business.account

import android.app.Activity
import android.content.Intent
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.utility.rx.SingleLoading

class InputVerifyCodeActivity : InputSmsCodeBaseActivity() {

    override fun submitVerifyCode(phone: String, code: String) {
        LoginApi.verifySmsCode(phone, code)
            .observeOnMainThread()
            .subscribe(object : SingleLoading<Entity<Empty>>(this, "正在校验验证码") {
                public override fun onSuccess(t: Entity<Empty>) {
                    super.onSuccess(t)
                    setResult(Activity.RESULT_OK, Intent().apply {
                        putExtra("AccountModule.INTENT_EXTRA_CODE", code)
                    })
                    finish()
                }

                public override fun onError(e: Throwable) {
                    super.onError(e)
                    // Clearing the field lets the user type a new code. The empty text fires the
                    // watcher but is below six characters, so nothing is resubmitted.
                    binding.etVerifynumber.setText(null as CharSequence?)
                    showToast(e.message)
                }
            })
    }
}
