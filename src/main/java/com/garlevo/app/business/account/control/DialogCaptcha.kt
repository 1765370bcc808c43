/*
 * Shows a dialog that cannot be cancelled, where the user drags a slider to rotate a captcha image
 * and the chosen angle is then checked. Each time the dialog resumes, loadCaptcha resets the
 * slider and requests a captcha for the stored phone. It keeps that captcha in the captcha field
 * and loads its image into civ. It enables the slider only when the image loader reports true.
 * Dragging rotates the image live. Releasing sends the angle and the stored token to
 * verifyCaptcha. On success the dialog shows a success state, waits one second, notifies listener
 * and dismisses. On failure it shows an error, shakes the slider and loads a fresh captcha a
 * second later.
 */
package com.garlevo.app.business.account.control

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.garlevo.app.business.account.entity.Captcha
import com.garlevo.app.business.account.login.CaptchaLoader
import com.garlevo.app.business.account.login.LoginApi
import com.garlevo.app.business.navi.control.SlideButton
import com.garlevo.app.core.control.ktx.disable
import com.garlevo.app.core.control.ktx.enable
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.databinding.DialogCaptchaBinding
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.MaybeLife
import com.garlevo.app.utility.rx.ObserverSimple
import com.garlevo.app.utility.rx.SingleLife
import com.garlevo.app.core.entity.Empty
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.concurrent.TimeUnit

class DialogCaptcha() : DialogFragment() {
    // Kept in the arguments, so the fragment manager can make the dialog again after a
    // configuration change or a process restore.
    constructor(phone: String) : this() {
        arguments = Bundle().apply { putString("phone", phone) }
    }

    /**
     * Falls back to an empty string when no "phone" argument exists, as happens when the
     * no-argument constructor is used on its own.
     */
    private val phone: String get() = requireArguments().getString("phone", "")
    /**
     * Written by loadCaptcha's doOnSuccess and read by verifyCaptcha for its token; stays null
     * until the first captcha request succeeds.
     */
    private var captcha: Captcha? = null
    private lateinit var binding: DialogCaptchaBinding
    var listener: CompleteListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DialogCaptchaBinding.inflate(inflater, container, false)
        // With cancelling off, only the close icon or a successful verification closes the dialog.
        isCancelable = false
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than once in onViewCreated means every resume fetches a new captcha,
        // for example when returning from the background.
        loadCaptcha()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            attributes.width = ViewGroup.LayoutParams.MATCH_PARENT
            attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        binding.ivClose.setOnClickListener { dismiss() }
        binding.sb.setOnSlideListener(object : SlideButton.OnSlideListener {
            override fun onUp(maxValue: Float, progress: Float) {
                verifyCaptcha(progress)
            }

            override fun onProgress(maxValue: Float, progress: Float) {
                // The rotation uses the same formula as the angle sent for verification, so a
                // progress of 0.25 turns the image 90 degrees.
                binding.civ.rotation = progress * 360
            }
        })

        binding.vci.onReloadListener = object : ViewCaptchaImage.OnReloadListener {
            override fun onReload() = loadCaptcha()
        }
    }

    private fun loadCaptcha() {
        // Clearing the image with resource 0 keeps the previous puzzle from showing while the new
        // one loads.
        binding.sb.reset()
        binding.civ.setImageResource(0)
        LoggerTool.d("获取验证图片")
        showLoading()
        // Switches to the main thread before loadCaptchaImage because it writes into binding.civ.
        // A request error or a false load result shows the reload state, and the filter drops
        // false, so the observer's onSuccess, and with it enableSlider, only sees true.
        LoginApi.createCaptcha(phone)
            .doOnSuccess(Consumer<Captcha> { captcha = it })
            .map(Function<Captcha, String> { it.img })
            .observeOnMainThread()
            .doOnError { hideLoading() }
            .flatMap { imageUrl: String ->
                CaptchaLoader.loadCaptchaImage(
                    this@DialogCaptcha,
                    imageUrl,
                    binding.civ
                )
            }
            .filter { yes: Boolean ->
                if (!yes) hideLoading()
                yes
            }
            .subscribe(CaptchaCheckObserver(this, this))
    }

    private fun enableSlider() {
        binding.sb.enable()
        binding.vci.showNormal()
    }

    private fun showLoading() {
        binding.sb.disable()
        binding.vci.loading()
    }

    private fun hideLoading() {
        // The slider stays disabled here; only a reload through vci or a later successful load
        // enables it again.
        binding.vci.showReload()
    }

    private fun showError() {
        binding.vci.showError()
        binding.sb.shake()
        // The timer emits once after one second, and the new captcha is loaded on the main thread.
        Observable.timer(1, TimeUnit.SECONDS)
            .observeOnMain()
            .subscribe(object : ObserverSimple<Long>() {
                override fun onNext(t: Long) {
                    loadCaptcha()
                }
            })
    }

    private fun dismissAfterDelay() {
        binding.vci.showSuccess()
        Observable.timer(1, TimeUnit.SECONDS)
            .observeOnMain()
            .subscribe(object : ObserverSimple<Long>() {
                override fun onNext(t: Long) {
                    // The listener is notified before dismiss, while the fragment is still
                    // attached.
                    listener?.onComplete()
                    dismiss()
                }
            })
    }


    private fun verifyCaptcha(progress: Float) {
        showLoading()
        val token = captcha?.captchaToken
        // The angle goes out as a Float string, so a progress of 0.5 sends "180.0". The token is
        // null if no captcha has been loaded.
        LoginApi.verifyCaptcha(token, (progress * 360).toString())
            .observeOnMainThread()
            .doOnError { showError() }
            .subscribe(CaptchaVerifyObserver(this, this))
    }


    class CaptchaCheckObserver(fragment: Fragment, val captcha: DialogCaptcha) :
        MaybeLife<Boolean>(fragment) {
        override fun onSuccess(t: Boolean) {
            super.onSuccess(t)
            captcha.enableSlider()
        }
    }

    class CaptchaVerifyObserver(fragment: Fragment, val captcha: DialogCaptcha) :
        SingleLife<Entity<Empty>>(fragment) {
        override fun onSuccess(t: Entity<Empty>) {
            super.onSuccess(t)
            captcha.dismissAfterDelay()
        }
    }

    interface CompleteListener {
        fun onComplete()
    }
}
