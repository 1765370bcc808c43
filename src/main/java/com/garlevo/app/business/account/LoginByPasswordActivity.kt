/*
 * Password login screen: the confirm button is enabled only while the phone field, the password
 * field and the agreement view `av` all allow it, and each of them calls updateConfirmState when
 * it changes. A click hides the keyboard and runs attemptLogin, which validates the trimmed input
 * in a fixed order before login calls LoginApi.loginWithPassword on the main thread behind a
 * SingleLoading dialog. On success the returned User goes back to the caller as an extra with
 * RESULT_OK and the screen finishes. On failure the error message is shown and the user stays on
 * the page.
 */
package com.garlevo.app.business.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MotionEvent
import android.view.View
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.core.control.edit.TextWatcherAdapter
import com.garlevo.app.core.control.ktx.addViewFocus
import com.garlevo.app.core.control.ktx.disable
import com.garlevo.app.core.control.ktx.enable
import com.garlevo.app.core.control.listener.NoDoubleClickListener
import com.garlevo.app.databinding.ActivityLoginByPasswordBinding
import com.garlevo.app.extensions.PhoneUtils
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.SingleLoading

/**
 * 账号密码登录
 */
@HLActivityConfig(isImmersionBarEnabled = false)
class LoginByPasswordActivity : BaseBindActivity<ActivityLoginByPasswordBinding>() {
    override fun initView(savedInstanceState: Bundle?) {
        binding.tvConfirm.apply {
            addViewFocus(this)
            // The button starts disabled and only updateConfirmState turns it back on.
            disable()
            setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View) {
                    attemptLogin()
                }
            })
        }
        binding.etPhone.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                updateConfirmState()
            }
        })
        binding.etPassword.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                updateConfirmState()
            }
        })
        // Changing the agreement choice re-evaluates the button just like editing either field.
        binding.av.setOnCheckedChangeListener { _, _ ->
            updateConfirmState()

        }
        // The watchers are registered before the prefill, so setText here fires the phone watcher;
        // the button still stays disabled because the password is empty.
        val phone = intent.getStringExtra("AccountModule.INTENT_EXTRA_PHONE")
        if (!phone.isNullOrEmpty())
            binding.etPhone.setText(phone)
    }


    /**
     * An Activity receives touches that no child view consumed, so tapping blank space dismisses
     * the keyboard.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        DeviceUtils.hideKeyboard(this)
        return super.onTouchEvent(event)
    }


    override fun onStop() {
        super.onStop()
        DeviceUtils.hideViewKeyboard(binding.etPhone)
    }



    private fun attemptLogin() {
        DeviceUtils.hideKeyboard(this)
        // The predicate strips every char up to and including space, so control characters go too.
        // Because updateConfirmState checks the untrimmed text, a phone of "   " enables the
        // button but is rejected here as empty.
        val phone = binding.etPhone.text.toString().trim { it <= ' ' }
        val password = binding.etPassword.text.toString().trim { it <= ' ' }
        // The checks run in order and the first failure shows a toast and stops, so an empty phone
        // is reported before a bad password.
        if (phone.isEmpty()) {
            showToast("手机号不能为空")
            return
        }
        if (!PhoneUtils.isPhoneNumber(phone)) {
            showToast("手机号码格式错误")
            return
        }
        if (password.isEmpty()) {
            showToast("密码不能为空")
            return
        }
        // The password is checked with CoreUserManager's isValidUsername rule.
        if (!CoreUserManager.instance.isValidUsername(password)) {
            showToast("密码格式错误")
            return
        }
        login(phone, password)
    }

    private fun login(phone: String, password: String) {
        LoginApi.loginWithPassword(phone, password)
            .observeOnMainThread()
            .subscribe(object : SingleLoading<User>(this, "正在登录") {
                override fun onSuccess(user: User) {
                    super.onSuccess(user)
                    LoggerTool.d("账号密码登录成功，回到登陆页")
                    val data = Intent()
                    // The caller reads the logged-in User back from this key.
                    data.putExtra("AccountModule.INTENT_EXTRA_USER", user)
                    setResult(Activity.RESULT_OK, data)
                    finish()
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    showToast(e.message)
                }
            })
    }

    private fun updateConfirmState() {
        // All three conditions must hold. For example, with phone and password filled but the
        // agreement unchecked, the button stays disabled.
        binding.tvConfirm.enable(
            binding.etPhone.text.isNotEmpty()
                    && binding.etPassword.text.isNotEmpty()
                    && binding.av.isAgreed
        )
    }


}
