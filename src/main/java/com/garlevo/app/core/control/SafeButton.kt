/*
 * A draggable floating button that keeps itself inside its parent between top and bottom insets,
 * bounces back horizontally when released, and opens a configured safety page when tapped. Its
 * icon and a sliding tip show whether the microphone permission is granted, but only when the
 * current user's config turns the tip on. Event-bus subscriptions made on attach refresh that
 * config flag and the permission state, and they are removed on detach. refreshConfig has to run
 * before refreshPermission, because refreshPermission checks isNeedShowTipInConfig first.
 */
package com.garlevo.app.core.control

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.MotionEvent.ACTION_DOWN
import android.view.MotionEvent.ACTION_MOVE
import android.view.MotionEvent.ACTION_UP
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.BounceInterpolator
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import androidx.constraintlayout.widget.ConstraintLayout
import com.garlevo.app.AppConstants
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.NumberUtils
import com.garlevo.app.common.permission.PermissionHelper
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.core.control.ktx.invisible
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.databinding.LayoutViewSafeButtonBinding
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.MessageCallback
import com.garlevo.app.utility.manager.lib.MessageHandler
import com.garlevo.app.utility.router.Router
import com.garlevo.app.utility.rx.ObserverSimple
import com.tianmao.hlcd.R
import io.reactivex.Observable
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class SafeButton(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    companion object {
        /**
         * Scaled by NumberUtils.toFloatScaled and applied as translationY in init when auto adjust
         * is on; the negative value shifts the button upward.
         */
        const val MARGIN_BOTTOM = -265f
        /**
         * Unscaled insets, turned into safeTop and safeBottom, that bound vertical dragging.
         */
        const val SAFE_TOP = 88
        const val SAFE_BOTTOM = 93
    }

    private val safeTop = NumberUtils.toFloatScaled(SAFE_TOP)
    private val safeBottom = NumberUtils.toFloatScaled(SAFE_BOTTOM)
    /**
     * The down coordinates are raw screen positions that tell a tap from a drag, while lastX and
     * lastY hold the previous event so each move applies only its delta.
     */
    private var downX = 0f
    private var downY = 0f
    private var lastY = 0f
    private var lastX = 0f
    /**
     * Handlers returned by EventManager.register are kept so each one can be unregistered on
     * detach.
     */
    private val eventList: MutableList<MessageHandler> = ArrayList()
    private val touchSlop: Int
    private val binding = LayoutViewSafeButtonBinding.inflate(LayoutInflater.from(context), this)
    /**
     * When false, refreshPermission forces the "on" icon and hides the tip.
     */
    internal var isNeedShowTipInConfig = false

    private var orderId: String? = null
    private val isCanDrag: Boolean
    private val isAutoLayout: Boolean
    /**
     * Null until refreshPermission first checks, so the first check always differs from it and
     * updates the icon; dragging hides the tip only when this is false.
     */
    internal var isHasPermission: Boolean? = null

    /**
     * Animating translationX to 0 returns the button to its laid-out horizontal position, because
     * setting x during a drag changes only translationX; the tip reappears afterwards only for
     * drags, not taps.
     */
    private fun animToLeft(isClick: Boolean = false) {
        this.animate()
            .setInterpolator(BounceInterpolator())
            .setDuration(500)
            .translationX(0f)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    if (!isClick && isHasPermission != true && isNeedShowTipInConfig) {
                        animShowTip()
                    }
                }
            })
            .start()
    }

    private fun jumpToSafePage() {
        // Nothing opens if no safe URL is configured; with orderId "42" the URL gets "&orderId=42"
        // appended.
        WeexUrlConfigManager.getInstance().config?.weexConfig?.safe?.let {
            Router.handleUrl(
                if (orderId.isNullOrEmpty()) it else "$it&orderId=$orderId"
            , context)
        }
    }

    private fun refreshConfig() {
        // True only when the user's map holds the string "1" under travelRecordButton; a missing
        // user or key gives false.
        isNeedShowTipInConfig="1"==CoreUserManager.getInstance().user?.toMap()?.get("travelRecordButton")
    }

    /**
     * Hides the tip and resets its offset, then after 100 ms on the main thread reads its width,
     * moves it left by that width and slides it in over 500 ms.
     */
    fun animShowTip() {
        binding.tvTip.invisible()
        binding.tvTip.translationX = 0f
        Observable.timer(100, TimeUnit.MILLISECONDS)
            .observeOnMain()
            .subscribe(object : ObserverSimple<Any>() {
                override fun onNext(t: Any) {
                    binding.tvTip.translationX = -binding.tvTip.width.toFloat()
                    binding.tvTip.visible()
                    binding.tvTip.animate()
                        .setInterpolator(AccelerateDecelerateInterpolator())
                        .setDuration(500)
                        .translationX(0f)
                        .start()
                }
            })
    }

    /**
     * A null or empty id leaves the safe URL unchanged.
     */
    fun bindOrderId(orderId: String?) {
        this.orderId = orderId
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The last argument 0 delivers the messages on the UI bus
        eventList.add(
            EventManager.getInstance().register(
                AppConstants.code,
                MessageCallback { _, _ -> refreshConfig() },
                0
            )
        )

        // Both permission events share this callback, because either one only needs a re-check.
        val messageCallback = MessageCallback { _, _ ->
            refreshPermission()
        }
        eventList.add(
            EventManager.getInstance().register(
                "GRANTED_PERMISSION",
                messageCallback,
                0
            )
        )
        eventList.add(
            EventManager.getInstance().register(
                "DENIED_PERMISSION",
                messageCallback,
                0
            )
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        eventList.forEach {
            EventManager.getInstance().unregister(it)
        }
        // Clearing the list means a later attach starts fresh and no handler is unregistered
        // twice.
        eventList.clear()
    }


    init {
        isFocusable = true
        touchSlop = ViewConfiguration.get(context).scaledTouchSlop
        // Both attributes default to true when they are absent from the layout.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.SafeButton)
        isCanDrag = typedArray.getBoolean(R.styleable.SafeButton_safe_is_can_drag, true)
        isAutoLayout = typedArray.getBoolean(R.styleable.SafeButton_safe_auto_adjust, true)
        typedArray.recycle()

        if (isAutoLayout) {
            translationY = NumberUtils.toFloatScaled(MARGIN_BOTTOM)
        }
        // Sets the config flag before any visibility change can call refreshPermission.
        refreshConfig()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val parent = parent as ViewGroup
        when (event.action) {
            ACTION_DOWN -> {
                downX = event.rawX
                downY = event.rawY
                lastX = event.rawX
                lastY = event.rawY
            }

            ACTION_MOVE -> {
                val dx = event.rawX - lastX
                val dy = event.rawY - lastY

                // Once the finger leaves the slop area, the tip is hidden, but only when the
                // permission is known to be missing.
                if (isCanDrag && isHasPermission == false) {
                    if (abs(event.rawX - downX) > touchSlop || abs(event.rawY - downY) > touchSlop) {
                        binding.tvTip.gone()
                    }
                }

                lastX = event.rawX
                lastY = event.rawY
                if (isCanDrag) {
                    // Example: with parent height 1000, height 100 and scaled safeBottom 93, y is
                    // clamped to at most 807, and anything at or below safeTop is raised to
                    // safeTop.
                    var tempY = y + dy
                    var tempX = x + dx
                    when {
                        tempY <= safeTop -> {
                            tempY = safeTop
                        }

                        tempY >= parent.height - height - safeBottom -> {
                            tempY = parent.height - height - safeBottom
                        }
                    }
                    y = tempY
                    when {
                        tempX <= 0f -> {
                            tempX = 0f
                        }

                        // Keeps x within 0 to parent.width minus width, so the button never leaves
                        // the parent sideways.
                        tempX >= parent.width - width -> {
                            tempX = (parent.width - width).toFloat()
                        }
                    }
                    x = tempX
                }
            }

            ACTION_UP -> {
                // Counts as a tap only if both axes moved strictly less than touchSlop from the
                // down point.
                val isClick =
                    (abs(event.rawX - downX) < touchSlop && abs(event.rawY - downY) < touchSlop)

                // The snap-back also runs on taps, and passing isClick stops the tip from sliding
                // in again.
                if (isCanDrag) {
                    animToLeft(isClick)
                }
                if (isClick) {
                    jumpToSafePage()
                }
            }
        }
        return true
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Re-checks the permission each time the view becomes visible, since it may have changed
        // while hidden.
        if (visibility == VISIBLE) {
            refreshPermission()
        }
    }

    fun refreshPermission() {
        if (!isNeedShowTipInConfig) {
            binding.ivIcon.setImageResource(R.drawable.safe_icon_on)
            binding.tvTip.gone()
            return
        }

        val hasPermission = PermissionHelper.hasPermissions(context, Manifest.permission.RECORD_AUDIO)
        // Returns early when nothing changed, so repeated events do not restart the tip animation.
        if (hasPermission == isHasPermission) {
            return
        }
        isHasPermission = hasPermission
        LoggerTool.d("麦克风权限变更为 = $isHasPermission")
        binding.ivIcon.setImageResource(
            when (isHasPermission) {
                true -> R.drawable.safe_icon_on
                else -> R.drawable.safe_icon_off
            }
        )
        if (isHasPermission == true) {
            binding.tvTip.gone()
        } else {
            // Without the microphone permission the tip slides in after a short delay
            Observable.timer(2, TimeUnit.SECONDS)
                .observeOnMain()
                .subscribe(object : ObserverSimple<Any>() {
                    override fun onNext(t: Any) {
                        animShowTip()
                    }
                })
        }
    }
}
