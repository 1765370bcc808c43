/*
 * Password-change screen where the submit button stays disabled until both password fields hold
 * text. A click validates the input and posts the change through LoginApi. The phone number comes
 * from the stored user and the verification code from an extra of the launching intent. On
 * success, the returned user replaces the stored one and the page finishes with RESULT_OK.
 */
package com.garlevo.app.business.account

import android.os.Bundle
import android.text.Editable
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.core.control.edit.TextWatcherAdapter
import com.garlevo.app.core.control.ktx.addViewFocus
import com.garlevo.app.core.control.ktx.disable
import com.garlevo.app.core.control.ktx.enable
import com.garlevo.app.databinding.ActivityChangePasswordBinding
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.rx.SingleLoading

/**
 * 修改密码：输入两次新密码
 */
@HLActivityConfig(isImmersionBarEnabled = false)
class ChangePasswordActivity : BaseBindActivity<ActivityChangePasswordBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        binding.tvGetCode.apply {
            addViewFocus(this)
            // Starts disabled. The watcher below re-checks both fields after every edit to either,
            // so clearing one field disables the button again.
            disable()
            setOnClickListener { changePassword() }
        }
        val watcher = object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                binding.tvGetCode.enable(binding.etPassword.text.isNotEmpty() && binding.etPasswordRe.text.isNotEmpty())
            }
        }
        binding.etPassword.addTextChangedListener(watcher)
        binding.etPasswordRe.addTextChangedListener(watcher)
    }

    private fun changePassword() {
        // Strips spaces and control characters (anything up to ' ') from both ends. The
        // confirmation is trimmed the same way, so " abc1 " and "abc1" match.
        val password = binding.etPassword.text.toString().trim { it <= ' ' }
        val phone = CoreUserManager.getInstance().user?.phone
        // Without this extra, or without a stored phone, the first check refuses the change before
        // any request is sent.
        val code = intent.getStringExtra("AccountModule.INTENT_EXTRA_CODE")
        // Checks run top to bottom and only the first failing one shows its toast. The request
        // goes out only when all of them pass.
        when {
            phone.isNullOrEmpty() || code.isNullOrEmpty() -> showToast("验证信息无效")
            password.isEmpty() -> showToast("密码不能为空")
            !CoreUserManager.getInstance().isValidUsername(password) -> showToast("密码格式错误")
            password != binding.etPasswordRe.text.toString().trim { it <= ' ' } -> showToast("两次输入的密码不一致")
            else -> LoginApi.changePassword(phone, password, code, false)
                .observeOnMainThread()
                .subscribe(object : SingleLoading<User>(this, "正在修改密码") {
                    override fun onSuccess(user: User) {
                        super.onSuccess(user)
                        CoreUserManager.getInstance().updateUser(user)
                        showToast("密码修改成功")
                        setResult(RESULT_OK)
                        finish()
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        showToast(e.message)
                    }
                })
        }
    }
}
