/*
 * Runs the phone-number login screen. The get-code button is enabled only while a number is typed
 * and the agreement is checked, and a tap validates the number and requests an SMS code. A reply
 * that the interceptor recognizes shows a picture captcha whose completion retries the request,
 * and success opens the code entry screen for a result. A password-login screen can be opened
 * instead. A successful result from either screen goes through handleLoginResult, which stores the
 * user, runs face verification when the user requires it, and then opens the main page.
 */
package com.garlevo.app.business.account

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.MotionEvent
import com.garlevo.app.AppConstants
import com.garlevo.app.business.MainActivity
import com.garlevo.app.business.account.control.DialogCaptcha
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.business.face.FaceVerificationActivity
import com.garlevo.app.mvp.ActivityResultListener
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.core.control.edit.TextWatcherAdapter
import com.garlevo.app.core.control.ktx.addViewFocus
import com.garlevo.app.core.control.ktx.disable
import com.garlevo.app.core.control.ktx.enable
import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.databinding.ActivityLoginBinding
import com.garlevo.app.util.ActivityLauncher
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.extensions.PhoneUtils
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.CallbackEntityObserver
import com.garlevo.app.utility.rx.EntityCallbacks

/**
 * Description: 登录注册页面
 */

@HLActivityConfig(isImmersionBarEnabled = false)
class LoginActivity : BaseBindActivity<ActivityLoginBinding>() {

    /**
     * Read from the launch intent, and it only decides whether the expired-session toast is shown.
     */
    private var isSessionExpire: Boolean = false
    /**
     * Kept so onDestroy can dismiss a captcha that is still showing; each new captcha replaces the
     * reference.
     */
    private var captchaDialog: DialogCaptcha? = null

    override fun shouldInit(savedInstanceState: Bundle?, intent: Bundle?): Boolean {
        isSessionExpire = getIntent().getBooleanExtra(
            "INTENT_DATA_KEY_IS_SESSION_EXPIRE",
            false
        )
        LoggerTool.d("是否是session过期，唤起重新登录 ？ $isSessionExpire")
        // The base class decides whether initialization goes ahead.
        return super.shouldInit(savedInstanceState, intent)
    }

    override fun onDestroy() {
        captchaDialog?.dismissAllowingStateLoss()
        super.onDestroy()
    }

    override fun initView(savedInstanceState: Bundle?) {
        titleBar.gone()
        binding.tvTitle.text = "登录/注册"
        binding.tvTitleSub.visible()
        binding.tvGetCode.run {
            addViewFocus(this)
            // Starts disabled, and refreshLoginButton re-enables it as the phone text and the
            // agreement box change.
            disable()
            setOnClickListener { onLoginClicked() }
        }
        binding.etPhone.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                refreshLoginButton()
            }
        })
        binding.av.setOnCheckedChangeListener { _, _ ->
            refreshLoginButton()
        }
        binding.tvLoginByPassword.run {
            addViewFocus(this)
            setOnClickListener {
                // Passes the raw, untrimmed text so the password screen can prefill the number.
                navigateToPasswordLogin(binding.etPhone.text.toString())
            }
        }

        if (isSessionExpire) {
            showToast("session已过期，请重新登录")
        }
    }


    /**
     * 登录
     */
    private fun onLoginClicked() {
        // Strips leading and trailing whitespace and control characters. A field holding only
        // spaces, which still enables the button, ends up empty here.
        val phone = binding.etPhone.text.toString().trim { it <= ' ' }

        if (phone.isEmpty()) {
            showToast("手机号码不能为空")
            return
        }
        if (!PhoneUtils.isPhoneNumber(phone)) {
            showToast("手机号码格式错误")
            return
        }

        // The checks run in this order: emptiness, format, then agreement, with one toast for the
        // first check that fails.
        if (!binding.av.isAgreed) {
            showToast("您未同意${AppConstants.appName}服务协议")
            return
        }
        sendLoginCode(phone)
    }

    /**
     * 刷新登录按钮可用状态
     */
    private fun refreshLoginButton() {
        val text = binding.etPhone.text
        // Uses the untrimmed text, so a single space enables the button; onLoginClicked does the
        // real validation.
        binding.tvGetCode.enable(
            text.isNotEmpty() && binding.av.isAgreed
        )
    }

    /**
     * 发送验证码
     */
    private fun sendLoginCode(phone: String) {
        LoginApi.sendSmsCode(phone = phone)
            .observeOnMainThread()
            .subscribe(CallbackEntityObserver(
                EntityCallbacks<Empty>().apply {
                    successHandler = {
                        openLoginCode(phone)
                    }
                    // 需要图片验证时弹出验证框，并拦截默认的错误处理
                    interceptor = { entity, _ ->
                        if (entity?.code == 105402) {
                            LoggerTool.d("需进行图片验证")
                            captchaDialog = DialogCaptcha(phone).apply {
                                listener = object : DialogCaptcha.CompleteListener {
                                    override fun onComplete() {
                                        // Runs the whole click path again, so the number and
                                        // agreement are rechecked before the code is requested a
                                        // second time.
                                        onLoginClicked()
                                    }
                                }
                                showNow(supportFragmentManager, "DialogVerifyImage")
                            }
                            true
                        } else {
                            false
                        }
                    }
                },
                this, "正在发送验证码", true
            ))
    }

    /**
     * 跳转到验证码登录页面
     */
    private fun openLoginCode(phone: String) {
        LoggerTool.d("验证码发送成功，跳转到验证码登录")
        val intent = Intent(this, InputLoginCodeActivity::class.java).apply {
            putExtra("AccountModule.INTENT_EXTRA_PHONE", phone)
        }
        // The callback runs only on a successful result, so cancelling the code screen leaves the
        // user on this page.
        ActivityLauncher.startActivity(
            selfContext,
            { success, result, _ -> if (success) onLoginCodeResult(result) },
            intent, 11
        )
    }

    /**
     * 验证码登录结果
     */
    private fun onLoginCodeResult(data: Intent?) {
        LoggerTool.d("验证码登录成功")
        handleLoginResult(data)
    }

    /**
     * 处理登录结果
     */
    private fun handleLoginResult(data: Intent?) {
        val user = data?.getParcelableExtra<User>("AccountModule.INTENT_EXTRA_USER")
        // Without a user in the result nothing is stored, and the login page stays open.
        if (user == null) {
            LoggerTool.d("未返回用户数据")
            return
        }

        // Stored before any face check, so the session holds the user even if face verification is
        // abandoned.
        CoreUserManager.instance.updateUser(user)

        // May be null, and openMain adds it to the main page intent only when present.
        val code = data?.getStringExtra("AccountModule.INTENT_EXTRA_CODE")
        // Only the string "1" requires face verification; any other value goes straight to the
        // main page.
        if (user.faceAuth == "1") {
            LoggerTool.d("即将跳转到人脸识别")
            val failureContinues = user.failureContinues
            ActivityLauncher.startActivity(
                this,
                object : ActivityResultListener {
                    override fun onActivityResult(
                        resultCode: Boolean,
                        data: Intent?,
                        requestCode: Int
                    ) {
                        if (resultCode) {
                            val type = data?.getStringExtra("INTENT_KEY_COMPLETE_TYPE")
                            // Skip and success both lead to the main page. Any other type, or an
                            // unsuccessful result, keeps the user on the login page.
                            when (type) {
                                "COMPLETE_TYPE_SKIP" ->
                                    openMain(code)

                                "COMPLETE_TYPE_SUCCESS" ->
                                    openMain(code)
                            }
                        }
                    }
                },
                Intent(this, FaceVerificationActivity::class.java).apply {
                    putExtra("INTENT_KEY_FACE_TYPE", "0")
                    putExtra("INTENT_KEY_FAILURE_CONTINUES", failureContinues)
                },
                1000
            )
        } else {
            openMain(code)
        }
    }

    /**
     * 跳转到账号密码登录页面
     */
    private fun navigateToPasswordLogin(phone: String) {
        LoggerTool.d("跳转到账号密码登录")
        val intent = Intent(this, LoginByPasswordActivity::class.java).apply {
            putExtra("AccountModule.INTENT_EXTRA_PHONE", phone)
        }
        ActivityLauncher.startActivity(
            selfContext,
            { success, result, _ -> if (success) onPasswordLoginResult(result) },
            intent, 12
        )
    }

    /**
     * 密码登录结果
     */
    private fun onPasswordLoginResult(data: Intent?) {
        LoggerTool.d("账号密码登录成功")
        handleLoginResult(data)
    }

    /**
     * 隐藏键盘
     */
    override fun onStop() {
        super.onStop()
        DeviceUtils.hideViewKeyboard(binding.etPhone)
    }

    /**
     * 点击关闭键盘
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Activity.onTouchEvent only receives touches that no view consumed, so tapping empty
        // space closes the keyboard.
        DeviceUtils.hideKeyboard(this)
        return super.onTouchEvent(event)
    }

    /**
     * 页面跳转
     */
    private fun openMain(code: String?) {
        LoggerTool.d("即将跳转到主页")


        startActivity(
            Intent(selfContext, MainActivity::class.java).apply {
                // Forwards the data URI and extras this login page was launched with, so they
                // reach the main page along with the code.
                intent?.data?.let { data = it }
                intent?.extras?.let { putExtras(it) }
                code?.let { putExtra("AccountModule.INTENT_EXTRA_CODE", it) }
            }
        )
        // Finishing removes the login page, so back does not return to it from the main page. The
        // caller that started it for a result learns that the login succeeded.
        setResult(RESULT_OK)
        finish()
    }

}
