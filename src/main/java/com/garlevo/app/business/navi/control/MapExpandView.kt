/*
 * Shows the current trip as a card over the map. setData fills the addresses and the status texts,
 * then refreshLayout applies ConstraintSet visibility and bias rules with a short animated
 * transition. Assigning hasNextOrder also reruns refreshLayout, but only once setData has stored
 * routeDetails. Taps lead to three flows: the phone flow shows a notice dialog, reports the
 * contact and dials; the cancel flow confirms, calls cancelOrder and then sends an event or shows
 * the error; the next flow opens a configured URL.
 */
package com.garlevo.app.business.navi.control

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.business.order.entity.HasNextOrder
import com.garlevo.app.business.order.entity.RouteDetails
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.core.control.SnackBarUtil
import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.core.control.ktx.show
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.databinding.ViewMapExpandBinding
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.extensions.DateUtils
import com.garlevo.app.extensions.NumberUtils
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.util.dialog.model.DialogContent
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.manager.lib.EventParams
import com.garlevo.app.utility.router.Router
import com.garlevo.app.utility.rx.CallbackEntityObserver
import com.garlevo.app.utility.rx.EntityCallbacks
import com.tianmao.hlcd.R
import java.util.Calendar

class MapExpandView(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs),
    View.OnClickListener {
    private lateinit var binding: ViewMapExpandBinding

    /**
     * 当前行程详情
     */
    private lateinit var routeDetails: RouteDetails
    /**
     * The setter refreshes only after routeDetails is set, because refreshLayout reads it. Before
     * that, the value is just stored and used by setData's own refreshLayout call.
     */
    var hasNextOrder: HasNextOrder? = null
        set(value) {
            field = value
            if (::routeDetails.isInitialized) refreshLayout()
        }

    init {
        init()
    }

    private fun init() {
        // Inflating with this as the parent attaches the child views directly, so
        // ConstraintSet.clone(this) later sees their ids.
        binding = ViewMapExpandBinding.inflate(LayoutInflater.from(context), this)

        // Android marks a view clickable even when the listener is null, so taps on the card's
        // blank areas stop here.
        setOnClickListener(null)
        binding.ivCall.setOnClickListener(this)
        binding.tvCall.setOnClickListener(this)
        binding.ivCancel.setOnClickListener(this)
        binding.tvCancel.setOnClickListener(this)
        binding.ivNext.setOnClickListener(this)
        binding.tvNext.setOnClickListener(this)

        val rad = NumberUtils.toFloatScaled(2)
        val drawable2 = GradientDrawable()
        // There are eight entries, an x and y radius for each of the four corners, all equal.
        drawable2.cornerRadii = floatArrayOf(rad, rad, rad, rad, rad, rad, rad, rad)
        val c = context.resources.getColor(R.color.theme)
        // An alpha of 25 out of 255 gives roughly 10% opacity of the theme color.
        drawable2.setColor(Color.argb(25, Color.red(c), Color.green(c), Color.blue(c)))
        binding.tvTag.background = drawable2
    }


    override fun onClick(v: View) {
        when (v.id) {
            // 电话拨打
            R.id.iv_call, R.id.tv_call -> {
                // The contact choice appears only for passengerOrderType "2" with a non-empty
                // customPhone. Position 0 dials phone, any other position dials customPhone, and
                // every other case dials phone directly.
                if (routeDetails.passengerOrderType == "2" && !routeDetails.customPhone.isNullOrEmpty()) {
                    val items = arrayOf(
                        DialogContent().apply { title = "乘车人" },
                        DialogContent().apply { title = "预订人" },
                    )
                    DialogUtil.showActionSheet(items.asList(), "选择联系人") { _, _, position ->
                        if (position == 0) {
                            confirmPhoneCall(routeDetails.phone)
                        } else {
                            confirmPhoneCall(routeDetails.customPhone)
                        }
                    }
                } else {
                    confirmPhoneCall(routeDetails.phone)
                }
            }
            // 取消订单
            R.id.iv_cancel, R.id.tv_cancel -> {
                // Only the right button goes on to onCancelConfirmed.
                DialogUtil.showConfirmCancelDialog(
                    context = context,
                    message = "确认服务不了？该行程调度将会重新安排司机。",
                    leftBtnText = "再想想", rightBtnText = "确认",
                    rightBtnClickListener = { onCancelConfirmed(it) }
                )
            }
            // 预览下一个行程
            R.id.iv_next, R.id.tv_next -> {
                // If no orderNext URL is configured, the tap does nothing.
                val orderNext = WeexUrlConfigManager.getInstance().config.orderNext ?: return
                Router.handleUrl(orderNext, context)
            }
        }
    }

    fun setData(details: RouteDetails?) {
        // A null value hides the card and returns before routeDetails changes, so an earlier trip
        // stays stored.
        if (details == null) {
            gone()
            return
        }
        visible()

        routeDetails = details
        binding.tvAddressStart.text = details.startPosition
        binding.tvAddressEnd.text = details.endPosition

        // Only statuses "2" and "5" rewrite these texts. Other statuses keep whatever an earlier
        // call left.
        when (details.orderStatus) {
            // 待接驾
            "2" -> {
                binding.tvPhone.text = details.realPhoneLastFour
                binding.tvPhoneTitle.text = "接尾号"
                updateArrivalHint()
            }
            //  待上车
            "5" -> {
                binding.tvTopTitle.text = "·已到达约定地点，请等候乘客上车"
                binding.tvPhone.text = details.realPhoneLastFour
                binding.tvPhoneTitle.text = "等待尾号"
                binding.tvPhoneDesc.text = "上车"
            }
        }

        refreshLayout()
    }

    fun updateArrivalHint() {
        // A retainTime of 0 shows a placeholder instead of a time.
        if (routeDetails.retainTime == 0) {
            binding.tvTopTitle.text = "·正在计算时间"
            return
        }
        // If the date cannot be parsed, the method returns and leaves the previous title text.
        val arrivalTime = DateUtils.parseLooseDate(routeDetails.serviceTimeOrigin) ?: return
        val c = Calendar.getInstance()
        c.time = arrivalTime
        // The deadline is the service time plus retainTime seconds plus 300 seconds. For example,
        // 10:00 with a retainTime of 600 gives 10:15.
        c.add(
            Calendar.SECOND,
            routeDetails.retainTime + 5 * 60
        )
        binding.tvTopTitle.text = buildHighlightedText(
            "·请在 ${DateUtils.formatDate(c.time, "HH:mm")} 前到达约定地点"
        )
    }

    private fun buildHighlightedText(text: String): SpannableString {
        val ssb = SpannableString(text)
        // Each character gets its own spans: digits and ':' become orange and bold, and all others
        // become gray. In "·请在 10:15 前…", only "10:15" stands out.
        for (i in text.indices) {
            val char = text[i]
            if (char == ':' || char in '0'..'9') {
                ssb.setSpan(
                    ForegroundColorSpan(0xFFFF7200.toInt()), // 橙色
                    i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                ssb.setSpan(
                    StyleSpan(Typeface.BOLD), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                ssb.setSpan(
                    ForegroundColorSpan(0xFF8D8D95.toInt()), // 灰色
                    i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return ssb
    }


    private fun confirmPhoneCall(phone: String?) {
        DialogUtil.showConfirmCancelDialog(
            context = context,
            message = "您将通过“虚拟号”与对方联系，请放心使用。为保证服务质量，接听电话期间您的通话会被录音。",
            rightBtnText = "我知道了",
            rightBtnClickListener = { onPhoneConfirmed(phone, it) }
        )
    }


    private fun onPhoneConfirmed(phone: String?, view: View) {
        // The contact report is not awaited, so dialing goes ahead at once whatever the request's
        // outcome.
        OrderApi.contactPassenger(routeDetails.orderId).subscribe()
        DeviceUtils.dialPhone(context, phone)
    }

    private fun onCancelConfirmed(view: View) {
        OrderApi.cancelOrder(routeDetails.orderId)
            .subscribe(
                CallbackEntityObserver(
                    EntityCallbacks<Empty>().apply {
                        // On success, an event carrying the orderId is broadcast for other
                        // listeners.
                        successHandler = {
                            EventManager.getInstance().sendEvent(
                                "weex-driver-location-cancel-order",
                                EventParams.from(mapOf("orderId" to routeDetails.orderId))
                            )
                        }
                        interceptor = { entity, msg ->
                            if (entity?.code == 100603) {
                                LoggerTool.e("NAVI_INNER", "申请取消次数过多")
                                DialogUtil.showConfirmCancelDialog(
                                    context,
                                    "申请取消次数过多",
                                    msg,
                                    rightBtnText = "我知道了"
                                )
                            } else {
                                LoggerTool.e("NAVI_INNER", "取消订单请求失败")
                                SnackBarUtil.alertError(context, msg)
                            }
                            true
                        }
                    },
                    context, "正在取消订单", true
                )
            )
    }

    private fun isPickupStatus(): Boolean {
        return routeDetails.orderStatus == "2"  // 2 待接驾
    }

    private fun isWaitingNextOrder(): Boolean {
        // Status "6" is the waiting-for-next-order state that collapses most of the card.
        return routeDetails.orderStatus == "6"
    }

    private fun refreshLayout() {
        // Ending running transitions first lets the clone start from the settled layout rather
        // than a mid-animation state.
        TransitionManager.endTransitions(this)

        val set = ConstraintSet()
        set.clone(this)

        // The tag shows only for passengerOrderType "2" outside the waiting state. The title and
        // phone rows show whenever the view is not waiting.
        if (!isWaitingNextOrder() && routeDetails.passengerOrderType == "2") {
            set.show(true, R.id.tv_tag)
        } else {
            set.show(false, R.id.tv_tag)
        }

        if (!isWaitingNextOrder()) {
            set.show(true, R.id.tv_top_title)
        } else {
            set.show(false, R.id.tv_top_title)
        }

        if (!isWaitingNextOrder()) {
            set.show(true, R.id.tv_phone_title, R.id.tv_phone, R.id.tv_phone_desc)
        } else {
            set.show(false, R.id.tv_phone_title, R.id.tv_phone, R.id.tv_phone_desc)
        }

        // Cancel controls show only while picking up, and the destination row shows in every
        // status except pickup.
        if (isPickupStatus()) {
            set.show(true, R.id.iv_cancel, R.id.tv_cancel, R.id.v_split)
        } else {
            set.show(false, R.id.iv_cancel, R.id.tv_cancel, R.id.v_split)
        }

        if (!isPickupStatus()) {
            set.show(true, R.id.v_end, R.id.tv_address_end)
        } else {
            set.show(false, R.id.v_end, R.id.tv_address_end)
        }

        if (isWaitingNextOrder()) {
            // The next-trip controls need both the waiting state and existNext "1".
            set.show(hasNextOrder?.existNext == "1", R.id.iv_next, R.id.tv_next)
        } else {
            set.show(false, R.id.iv_next, R.id.tv_next)
        }

        // If not waiting, the call button's bias is 1.0. If waiting with a next order, it is 0.0.
        // If waiting without one, it is 0.5.
        val bias = when {
            !isWaitingNextOrder() -> 1.0f
            hasNextOrder?.existNext == "1" -> 0.0f
            else -> 0.5f
        }
        set.setHorizontalBias(R.id.iv_call, bias)

        val transition = AutoTransition().apply { duration = 150 }
        // The delayed transition must start before applyTo so that the constraint changes animate
        // over 150 ms.
        TransitionManager.beginDelayedTransition(this, transition)

        set.applyTo(this)
    }

}
