/*
 * Slide-to-confirm control. The user drags the ivSlide thumb along a track, and its translationX
 * is kept between 0 and getSlideWidth. onTouch moves the thumb and fades the centre text as it
 * goes. On release, when autoSlide is on, it animates the thumb to the nearer end. Reaching the
 * right end sets locked and fires onConfirm, while returning left clears locked and fires onReset.
 * Listener callbacks report the offset and its ratio of the travel width.
 */
package com.garlevo.app.business.navi.control

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import com.tianmao.hlcd.R.styleable
import com.garlevo.app.databinding.LayoutViewSlideButtonBinding
import com.garlevo.app.extensions.NumberUtils
import com.garlevo.app.utility.log.LoggerTool
import com.tianmao.hlcd.R
import kotlin.math.abs

/**
 * 滑动按钮
 */
class SlideButton(
    context: Context,
    attrs: AttributeSet
) : ConstraintLayout(context, attrs), View.OnTouchListener {

    companion object {
        private const val TAG = "SlideButton"
    }

    /**
     * Raw screen x of the previous event; each move adds only the change since it, so the thumb
     * follows the finger from its current offset.
     */
    private var lastTouchX = 0f
    /**
     * Set when the thumb lands at the right end; while true, a new down is refused until reset or
     * a leftward slide finishes.
     */
    private var locked = false
    private var listener: OnSlideListener? = null

    private lateinit var binding: LayoutViewSlideButtonBinding

    //normal image：常态，初始状态
    private var normalImageRes = 0

    private var pressedImageRes = 0

    private var doneImageRes = 0

    private var autoSlide = true //是否可以自动拖动

    private var padding = 0 //左边距

    init {
        // Attributes are read by index. The pressed image falls back to the normal image, and
        // autoSlide's field default is replaced by the attribute, which is false when absent.
        val array = context.obtainStyledAttributes(attrs, styleable.SlideButton)
        normalImageRes = array.getResourceId(1, R.drawable.icon_slide_button)
        pressedImageRes = array.getResourceId(3, normalImageRes)
        doneImageRes = array.getResourceId(2, doneImageRes)
        autoSlide = array.getBoolean(4, false)
        padding = array.getDimensionPixelSize(0, 0)
        array.recycle()
        initViews()
    }

    private fun dispatchConfirm() {
        if (listener != null) {
            listener!!.onConfirm()
        }
    }

    private fun dispatchProgress() {
        if (listener != null) {
            // The ratio is offset over travel, so an offset of 230 with 460 travel reports 0.5.
            listener!!.onProgress(binding.ivSlide.translationX, binding.ivSlide.translationX / getSlideWidth())
        }
    }

    private fun dispatchRelease() {
        if (listener != null) {
            listener!!.onUp(binding.ivSlide.translationX, binding.ivSlide.translationX / getSlideWidth())
        }
    }

    private fun getSlideWidth(): Int {
        // Travel is the width minus padding on both sides (shl 1 doubles it) minus the thumb
        // width. For example, width 600, padding 20 and thumb 100 give 600 - 40 - 100 = 460.
        return (width - (padding shl 1)) - binding.ivSlide.width
    }

    private fun scrollToLeft() {
        LoggerTool.d(TAG, "scrollToLeft")
        binding.ivSlide.animate()
            .translationX(0f)
            .setDuration(200)
            .setInterpolator(AccelerateInterpolator())
            .setUpdateListener { dispatchProgress() }
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    locked = false
                    binding.ivSlide.translationX = 0f
                    // An offset of 0 restores full text alpha 1.
                    setTextAlpha(0f)
                    dispatchReset()
                }
            })
            .start()
    }

    private fun scrollToRight() {
        LoggerTool.d(TAG, "scrollToRight")
        binding.ivSlide.animate()
            .translationX(getSlideWidth().toFloat())
            .setDuration(100)
            .setInterpolator(AccelerateInterpolator())
            .setUpdateListener { dispatchProgress() }
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    val x = getSlideWidth().toFloat()
                    locked = true
                    binding.ivSlide.translationX = x
                    // The full offset is past half the travel, so the text alpha settles at 0.2.
                    setTextAlpha(x)
                    dispatchConfirm()
                }
            })
            .start()
    }

    private fun showNormalImage() {
        setImageRes(normalImageRes)
    }

    private fun showPressedImage() {
        setImageRes(pressedImageRes)
    }

    private fun setTextAlpha(x: Float) {
        // The text fades linearly over the first half of the travel and then stays at 0.2. With
        // travel 460, offset 115 gives 1 - 115/230 = 0.5, and 230 or more gives 0.2. Zero travel
        // always takes this first branch, so no division by zero occurs.
        if (abs(x) >= abs(getSlideWidth() * 0.5f)) {
            binding.tvCenter.alpha = 0.2f
        } else {
            binding.tvCenter.alpha = 1f - abs(x) * 1.0f / abs(getSlideWidth() * 0.5f)
        }
    }

    override fun onTouch(v: View?, event: MotionEvent): Boolean {
        // A disabled button still consumes every event, so touches do not fall through to the
        // parent.
        if (!isEnabled) {
            return true
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                if (locked) {
                    return false
                }
                // lastTouchX is recorded only on an accepted down, so later moves measure from
                // where this gesture started.
                lastTouchX = event.rawX
                showPressedImage()
            }

            MotionEvent.ACTION_MOVE -> {
                showPressedImage()
                val deltaX: Float = event.rawX - lastTouchX
                // The new offset is clamped to the track. With travel 460, an offset of 450 plus a
                // move of 30 gives 480 and is set to 460, and any negative result becomes 0.
                var nextX = binding.ivSlide.translationX + deltaX
                if (nextX <= 0) {
                    nextX = 0f
                } else if (nextX >= getSlideWidth()) {
                    //拖动到最右
                    nextX = getSlideWidth().toFloat()
                }
                binding.ivSlide.translationX = nextX
                dispatchProgress()
                setTextAlpha(nextX)
                lastTouchX = event.rawX
            }

            MotionEvent.ACTION_UP -> {
                showNormalImage()
                // The release position is reported before any auto-slide, so onUp sees where the
                // finger left the thumb.
                dispatchRelease()
                if (autoSlide) {
                    // The threshold is strictly more than half the travel. With 460 travel, a
                    // release at 231 slides right to confirm, while a release at 230 returns left.
                    if (abs(binding.ivSlide.translationX) > getSlideWidth() * 0.5f) {
                        scrollToRight()
                    } else {
                        scrollToLeft()
                    }
                }
            }
        }
        return true
    }

    fun setOnSlideListener(slideListener: OnSlideListener?) {
        listener = slideListener
    }

    fun setTextCenter(text: String?) {
        binding.tvCenter.text = text
    }

    fun setTextRight(text: CharSequence?) {
        binding.tvRight.text = text
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initViews() {
        binding = LayoutViewSlideButtonBinding.inflate(LayoutInflater.from(context), this)
        showNormalImage()
        // Padding only becomes the thumb's left margin; getSlideWidth subtracts it for both sides.
        val layoutParams = binding.ivSlide.getLayoutParams() as? ViewGroup.MarginLayoutParams
        layoutParams?.leftMargin = padding
        binding.ivSlide.setOnTouchListener(this)
    }

    /**
     * locked is cleared and the normal image restored at once. The thumb then animates back, and
     * onReset fires when it lands.
     */
    fun reset() {
        locked = false
        showNormalImage()
        scrollToLeft()
    }

    fun shake() {
        //振动效果
        setImageRes(doneImageRes)
        // After switching to the done image, the thumb wiggles around its current offset x with
        // deltaX d: it goes to x-d, x+d, x-d/2, x+d/2 and back to x over 200 ms. The done image
        // stays until something shows another image.
        val translationX = binding.ivSlide.translationX
        val deltaX = NumberUtils.toFloatScaled(5)
        ObjectAnimator.ofFloat(
            binding.ivSlide, "translationX", translationX - deltaX,
            translationX + deltaX,
            translationX - (deltaX / 2),
            translationX + (deltaX / 2),
            translationX
        )
            .setDuration(200)
            .start()
    }

    private fun dispatchReset() {
        if (listener != null) {
            listener!!.onReset()
        }
    }

    private fun setImageRes(imageRes: Int) {
        // The tag caches the last resource id as a string, so setting the same id again returns
        // early and repeated move events do not reload the drawable.
        if (binding.ivSlide.getTag() != null && binding.ivSlide.getTag().toString().equals(imageRes.toString())) {
            return
        }
        binding.ivSlide.setTag(imageRes.toString())
        binding.ivSlide.setImageResource(imageRes)
    }

    /**
     * Every callback has an empty default body, so an implementer overrides only what it needs.
     */
    interface OnSlideListener {
        fun onReset() {}

        fun onProgress(translationX: Float, ratio: Float) {}

        fun onConfirm() {}

        fun onUp(translationX: Float, ratio: Float) {}
    }
}
