/*
 * A captcha image view with five display states: normal, loading, reload, success and error. Each
 * public show method passes a state key to setStatus, which hides every overlay child, shows only
 * the ones for the new state and sets the shadow's alpha. The current key is stored so that a
 * click on the view reaches onReloadListener only while the reload state is shown. The binding is
 * created in the constructor's init block, so setStatus can only run after construction.
 */
package com.garlevo.app.business.account.control

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

import androidx.constraintlayout.widget.ConstraintLayout

import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.databinding.LayouCaptchaImageBinding
import com.tianmao.hlcd.R

/**
 * 验证码图片
 *
 */
class ViewCaptchaImage(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    private lateinit var binding: LayouCaptchaImageBinding

    /**
     * Only setStatus changes this, and the click listener reads it to decide whether to fire a
     * reload.
     */
    private var status: String = STATUS_LOADING

    private fun init() {
        // Passing this as the parent attaches the inflated views directly under this
        // ConstraintLayout.
        binding = LayouCaptchaImageBinding.inflate(LayoutInflater.from(context), this)
        // In any state other than reload, a click does nothing, and it also does nothing when no
        // listener is set.
        setOnClickListener { view: View ->
            if (status == STATUS_RELOAD) {
                onReloadListener?.onReload()
            }
        }
    }

    private fun setStatus(newStatus: String) {
        status = newStatus
        // All overlays are hidden first so nothing from the previous state stays on screen.
        // Clearing the animation stops the loading spin before the same icon is reused for success
        // or error.
        binding.vLine.gone()
        binding.ivIconCenter.clearAnimation()
        binding.ivIconCenter.gone()
        binding.ivReload.gone()
        binding.tvReload.gone()
        when (newStatus) {
            STATUS_NORMAL -> {
                binding.vLine.visible()
                binding.vCivShadow.alpha = ALPHA_NORMAL
            }
            STATUS_LOADING -> {
                binding.vCivShadow.alpha = ALPHA_MASK
                binding.ivIconCenter.setImageResource(R.drawable.icon_captcha_loading)
                binding.ivIconCenter.visible()
                // Turns one full circle around the icon's own centre, given by the 0.5 fractions
                // of its width and height.
                val animation = RotateAnimation(0f, 360f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f)
                animation.interpolator = LinearInterpolator()
                animation.duration = 1500
                // Repeats until the next setStatus call clears the animation.
                animation.repeatCount = ValueAnimator.INFINITE
                animation.fillAfter = true
                animation.startOffset = 10
                binding.ivIconCenter.animation = animation
            }
            STATUS_RELOAD -> {
                binding.vCivShadow.alpha = ALPHA_MASK
                binding.ivReload.visible()
                binding.tvReload.visible()
            }
            STATUS_SUCCESS -> {
                binding.vCivShadow.alpha = ALPHA_MASK
                binding.ivIconCenter.setImageResource(R.drawable.icon_captcha_success)
                binding.ivIconCenter.visible()
            }
            STATUS_ERROR -> {
                binding.vCivShadow.alpha = ALPHA_MASK
                binding.ivIconCenter.setImageResource(R.drawable.icon_captcha_error)
                binding.ivIconCenter.visible()
            }
        }
    }

    /**
     * 正常
     */
    fun showNormal() {
        setStatus(STATUS_NORMAL)
    }

    /**
     * 重新加载
     */
    fun showReload() {
        setStatus(STATUS_RELOAD)
    }

    /**
     * 验证成功
     */
    fun showSuccess() {
        setStatus(STATUS_SUCCESS)
    }

    /**
     * 正在验证
     */
    fun loading() {
        setStatus(STATUS_LOADING)
    }

    /**
     * 验证失败
     */
    fun showError() {
        setStatus(STATUS_ERROR)
    }

    init {
        init()
    }

    /**
     * Set by the caller and called only from the click handler in init.
     */
    var onReloadListener: OnReloadListener? = null

    /**
     * 重获监听
     */
    interface OnReloadListener {
        fun onReload()
    }

    companion object {
        private const val STATUS_SUCCESS = "STATUS_SUCCESS"
        private const val STATUS_NORMAL = "STATUS_NORMAL"
        private const val STATUS_RELOAD = "STATUS_RELOAD"
        private const val STATUS_LOADING = "STATUS_LOADING"
        private const val STATUS_ERROR = "STATUS_ERROR"

        /**
         * The shadow is faint in the normal state and darker in every overlay state.
         */
        private const val ALPHA_NORMAL = 0.15f
        private const val ALPHA_MASK = 0.75f
    }
}
