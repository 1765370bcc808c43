/*
 * Shows a screen for entering a six-digit SMS code with a 60-step resend countdown, and leaves
 * checking the code to subclasses. The phone number comes from an intent extra and feeds the
 * description text, the resend request and the submission. On start the countdown runs and locks
 * the resend button. When it reaches zero the button unlocks, and a tap sends a new code through
 * LoginApi and restarts the countdown on success. Typing the sixth character calls submitCode,
 * which passes phone and code to the subclass's submitVerifyCode.
 */
package com.garlevo.app.business.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.core.control.edit.TextWatcherAdapter
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.databinding.ActivityInputVerifySmsCodeBinding
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.util.TextUtil
import com.garlevo.app.extensions.CountdownUtils
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.utility.rx.ObserverLife
import com.garlevo.app.utility.rx.SingleLoading
import com.tianmao.hlcd.R
import io.reactivex.disposables.Disposable

@HLActivityConfig(isImmersionBarEnabled = false)
abstract class InputSmsCodeBaseActivity : BaseBindActivity<ActivityInputVerifySmsCodeBinding>() {
    private var phone: String = ""

    override fun shouldInit(savedInstanceState: Bundle?, intent: Bundle?): Boolean {
        // initViews builds the description from phone, so it depends on this value already having
        // been read.
        phone = this.intent.getStringExtra("AccountModule.INTENT_EXTRA_PHONE") ?: ""
        return true
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        phone = intent.getStringExtra("AccountModule.INTENT_EXTRA_PHONE") ?: ""
    }

    override fun onStop() {
        super.onStop()
        DeviceUtils.hideViewKeyboard(binding.etVerifynumber)
    }

    override fun initView(savedInstanceState: Bundle?) {
        initViews()
        startCountdown()
    }

    private fun initViews() {
        binding.tvGetSmsCodeRe.setOnClickListener { sendSmsCode() }
        binding.etVerifynumber.apply {
            isCursorVisible = false
            filters = arrayOf<InputFilter>(InputFilter.LengthFilter(6))
            addTextChangedListener(object : TextWatcherAdapter() {
                override fun afterTextChanged(s: Editable) {
                    // With the six-character length filter, this fires only when the sixth
                    // character arrives, so typing the last digit submits without a button.
                    // Shorter text does nothing, including the empty text set after a failed
                    // check.
                    if (s.length >= 6) submitCode()
                }
            })
        }
        binding.tvTitleDesc.text = "验证码已发送至 ${phone}，可能会有延迟，请耐心等待"
    }

    private fun startCountdown() {
        CountdownUtils.countdown(60)
                .observeOnMain()
                .subscribe(object : ObserverLife<Int>(this) {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        binding.etVerifynumber.postDelayed({ DeviceUtils.showKeyboard(binding.etVerifynumber) }, 500)
                    }

                    override fun onNext(t: Int) {
                        updateCountdown(t)
                    }

                    private fun updateCountdown(t: Int) {
                        // Zero or below ends the wait. For example, t = 45 keeps the button
                        // disabled in the main text color and shows "45 秒后重新获取验证码" passed through
                        // TextUtil.highlightDigits, while t = 0 enables it in the theme color.
                        val isFinish = t <= 0
                        binding.tvGetSmsCodeRe.apply {
                            isClickable = isFinish
                            setEnabled(isFinish)
                            setTextColor(this@InputSmsCodeBaseActivity.resources.getColor(if (isFinish) R.color.theme else R.color.text_color_main))
                        }
                        if (isFinish) {
                            showResendPrompt("")
                        } else {
                            binding.tvGetSmsCodeRe.text = TextUtil.highlightDigits(
                                    "$t 秒后重新获取验证码",
                                    Color.parseColor("#FFA409")
                            )
                        }
                    }
                })
    }

    /**
     * Shared by the end of the countdown and by a send failure. It sets the description to title,
     * shows the plain resend label and hides the keyboard, but it does not change whether the
     * button is enabled.
     */
    private fun showResendPrompt(title: String) {
        binding.tvTitleDesc.text = title
        binding.tvGetSmsCodeRe.text = "重新获取"
        binding.tvGetSmsCodeRe.setTextColor(resources.getColor(R.color.theme))
        DeviceUtils.hideViewKeyboard(binding.etVerifynumber)
    }

    private fun sendSmsCode() {
        if (phone.isEmpty()) {
            showToast("手机号不能为空")
            return
        }
        LoginApi.sendSmsCode(phone)
                .observeOnMainThread()
                .subscribe(object : SingleLoading<Entity<Empty>>(this, "正在发送验证码") {
                    override fun onSuccess(t: Entity<Empty>) {
                        super.onSuccess(t)
                        // Restores the sent-to description that onSubscribe replaced, then starts
                        // a new countdown, which disables the button again until it runs out.
                        binding.tvTitleDesc.text = "验证码已发送至 ${phone}，可能会有延迟，请耐心等待"
                        startCountdown()
                    }

                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        binding.tvTitleDesc.text = "正在将验证码发送至${phone}"
                    }

                    override fun onError(e: Throwable) {
                        super.onError(e)
                        // The button keeps the enabled state the finished countdown gave it, so
                        // the user can tap it again.
                        showResendPrompt("验证码发送失败")
                        showToast(e.message)
                    }
                })
    }

    /**
     * 提交输入的验证码
     */
    protected fun submitCode() {
        val code = binding.etVerifynumber.text.toString()
        // Text-watcher calls always carry six characters, so this guard matters only for other
        // callers of this protected method.
        if (code.isEmpty()) {
            showToast("验证码不能为空")
            return
        }
        submitVerifyCode(phone, code)
    }

    /**
     * 提交验证码，子类具体实现
     */
    protected abstract fun submitVerifyCode(phone: String, code: String)
}
