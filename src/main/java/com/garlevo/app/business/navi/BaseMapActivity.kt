/*
 * Drives the shared part of the in-trip map screens: it binds the common controls, watches the
 * view model's LiveData streams and hands each change to an overridable callback. A route details
 * update cancels and restarts a real-time price poll, which runs only while the order status is
 * "6" and writes each price into the slide button. onStop cancels the poll. Broadcast events can
 * close the screen, show the next-order card for five seconds, or pass cancel and modify replies
 * to the subclass's handleOrderAction when their order ids match the current route.
 */
package com.garlevo.app.business.navi

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.business.navi.control.MapExpandView
import com.garlevo.app.business.navi.control.NextView
import com.garlevo.app.business.navi.control.SlideButton
import com.garlevo.app.business.navi.entry.NaviState
import com.garlevo.app.business.navi.map.MapUtil
import com.garlevo.app.business.navi.map.ModifyCancelDialogs
import com.garlevo.app.business.navi.vm.AbsMapViewModel
import com.garlevo.app.business.order.entity.CarPrice
import com.garlevo.app.business.order.entity.HasNextOrder
import com.garlevo.app.business.order.entity.OrderTripSimple
import com.garlevo.app.business.order.entity.RouteDetails
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.core.control.SafeButton
import com.garlevo.app.core.control.ktx.animGone
import com.garlevo.app.core.control.ktx.animVisible
import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.core.control.ktx.isVisible
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.extensions.CountdownUtils.disposeQuietly
import com.garlevo.app.extensions.equalsAny
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.manager.lib.EventParams
import com.garlevo.app.utility.rx.ObserverLife
import com.garlevo.app.utility.rx.ObserverSimple
import com.tianmao.hlcd.R
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * Subclasses supply the view model and handleOrderAction, and any override of initView must call
 * super first, because it sets the lateinit controls that every other method uses.
 */
@HLActivityConfig
abstract class BaseMapActivity<VB : ViewBinding> : BaseBindActivity<VB>() {

    /**
     * getOrderId and getOrderCarpoolId read routeDetails from here, so both return null until
     * route details have been posted.
     */
    protected abstract val viewModel: AbsMapViewModel

    /**
     * 滑动按钮，右侧显示实时价格
     */
    private lateinit var slideButton: SlideButton

    /**
     * 安全按钮
     */
    private lateinit var safeButton: SafeButton

    /**
     * 下一个订单控件
     */
    private lateinit var nextView: NextView

    protected lateinit var containerLayout: ConstraintLayout

    protected lateinit var mapExpandView: MapExpandView

    /**
     * BottomSheetBehavior.from throws unless mapExpandView's parent is a CoordinatorLayout with a
     * bottom sheet behavior set on it.
     */
    protected lateinit var bottomSheetBehavior: BottomSheetBehavior<MapExpandView>

    /**
     * 实时价格轮询
     */
    private var priceDisposable: Disposable? = null

    /**
     * Starts true and is set back to true by every onOrderTripChange; only subclasses set it to
     * false, through setTripReady.
     */
    private var tripReady = true

    @CallSuper
    override fun initView(savedInstanceState: Bundle?) {
        // hide title bar
        titleBar.gone()

        // Sizes the top spacer to the status bar height so the content starts below the status bar
        // while the title bar is hidden.
        findViewById<View>(R.id.space_top).layoutParams.height =
            DeviceUtils.getStatusBarHeight(selfContext)

        safeButton = findViewById(R.id.safe_button)

        containerLayout = findViewById(R.id.cl)

        mapExpandView = findViewById<MapExpandView>(R.id.mev).apply {
            bottomSheetBehavior = BottomSheetBehavior.from(this)
        }

        slideButton = findViewById(R.id.sb)

        nextView = findViewById<NextView>(R.id.nv).apply {
            setCloseListener {
                // The close button only hides the card with an animation; it leaves
                // mapExpandView.hasNextOrder as it is.
                containerLayout.animGone(R.id.nv)
            }
        }

        // 监听导航事件
        viewModel.naviEvent.observe(this) {
            // LiveData calls these observers only while the activity is at least started, so none
            // of the callbacks run while it is stopped.
            onMapEvent(it)
        }

        // 监听行程单状态
        viewModel.orderTripSimple.observe(this) {
            onOrderTripChange(it)
        }

        // 路线信息
        viewModel.routeDetails.observe(this) {
            onRouteDetailsChange(it)
        }

        // 监听是否有下一个行单
        viewModel.hasNextOrder.observe(this) {
            onHasNextOrderChange(it)
        }
    }

    /**
     * 地图模块事件变化的回调
     */
    protected open fun onMapEvent(mapEvent: NaviState) {
        LoggerTool.d("NAVI_INNER", "onMapEventChange")
    }

    /**
     * 订单事件改变的回调
     *
     * @param orderTrip 改变后的订单信息
     */
    protected open fun onOrderTripChange(orderTrip: OrderTripSimple) {
        LoggerTool.d("NAVI_INNER", "onOrderTripChange")
        // Every trip update marks the trip as ready before the dialog check below.
        tripReady = true
        // 显示取消/改签 弹框
        if (orderTrip.unconfirmed.equalsAny("0", "2")) {
            // The dialog opens for unconfirmed "0" or "2", and the third argument is true only for
            // "0". The route order id is null if route details have not arrived yet.
            ModifyCancelDialogs.showDialog(
                selfContext,
                true,
                orderTrip.unconfirmed == "0",
                viewModel.routeDetails.value?.orderId,
                viewModel.orderId.value,
                orderTrip.modifyOrCancel
            )
        }
    }

    /**
     * 路线规划信息改变的回调
     *
     * @param routeDetails 改变后的订单信息
     */
    protected open fun onRouteDetailsChange(routeDetails: RouteDetails) {
        // Cancelling before restarting keeps a single poll alive, and the safe button's
        // permissions are refreshed on each route change.
        LoggerTool.d("NAVI_INNER", "onRouteDetailsChange")
        // 取消轮询价格
        resetPricePolling()

        // 刷新安全等级权限
        safeButton.refreshPermission()

        // 重新开始轮询价格
        requestPricePolling()
    }

    /**
     * 下一个行单状态改变的回调
     *
     * @param hasNextOrder 下一个行单信息
     */
    protected open fun onHasNextOrderChange(hasNextOrder: HasNextOrder) {
        LoggerTool.d("NAVI_INNER", "onHasNextOrderChange")
        mapExpandView.hasNextOrder = hasNextOrder
    }

    /**
     * 重置实时价格轮询
     */
    @CallSuper
    protected open fun resetPricePolling() {
        // 取消轮询价格
        cancelPricePolling()
    }

    /**
     * 开始轮询实时价格
     */
    protected open fun pollPrice() {
        // Needs no cancel first: the doOnSubscribe step in requestPricePolling disposes any
        // earlier poll.
        requestPricePolling()
    }

    /**
     * 服务中时每 3 秒请求一次实时价格
     */
    private fun requestPricePolling() {
        val routeDetails = viewModel.routeDetails.value
        // A null routeDetails also fails this check, because null != "6", so no poll starts until
        // route details with status "6" exist.
        if (routeDetails?.orderStatus != "6") {
            return
        }

        LoggerTool.d("NAVI_INNER", "当前状态为开始服务，开始请求价格信息")

        // The first request fires at once, then one fires every 3000 ms. flatMapSingle starts each
        // tick's request without waiting for the previous one to finish.
        Observable.interval(0L, 3000L, TimeUnit.MILLISECONDS)
            .flatMapSingle {
                // The order id is read again on each tick rather than captured once. Errors become
                // CarPrice(null), which PriceObserver ignores, so one failed request does not end
                // the interval.
                OrderApi.computeCurrentPrice(viewModel.routeDetails.value?.orderId)
                    .onErrorReturn { CarPrice(null) }
            }
            .observeOnMain()
            .doOnSubscribe {
                LoggerTool.d("NAVI_INNER", "开始轮询实时价格")
                // Runs before any tick, so the previous poll is disposed and this subscription
                // takes its place.
                disposeQuietly(priceDisposable)
                priceDisposable = it
            }
            .subscribe(PriceObserver(selfContext, this))
    }

    /**
     * 取消轮询实时价格
     */
    @CallSuper
    protected open fun cancelPricePolling() {
        LoggerTool.d("NAVI_INNER", "开始取消disposablePrice")
        disposeQuietly(priceDisposable)
    }

    /**
     * 处理通知
     *
     * @param eventId 通知
     */
    override fun handleEvent(eventId: String, params: EventParams?) {
        super.handleEvent(eventId, params)
        LoggerTool.d("NAVI_INNER", "收到通知$eventId")
        when (eventId) {
            "weex-driver-location-cancel-order" -> {
                // If params is null and no route details are loaded, both sides are null and the
                // screen still finishes.
                if (getOrderId() == params?.get("orderId") as String?) {
                    finish()
                }
            }
            "app-next-order" -> {
                // Shows the card, then after 5 s hides it and marks hasNextOrder "1" if it is
                // still visible. Both branches below do the same thing; a lifecycle-aware observer
                // is used only when a context is available.
                containerLayout.animVisible(R.id.nv)
                val context = selfContext
                val timer = Observable.timer(5L, TimeUnit.SECONDS)
                    .observeOnMain()
                if (context != null) {
                    timer.subscribe(NextOrderObserver(context, this))
                } else {
                    timer.subscribe(object : ObserverSimple<Long>() {
                        override fun onNext(t: Long) {
                            if (nextView.isVisible) {
                                containerLayout.animGone(R.id.nv)
                                mapExpandView.hasNextOrder = HasNextOrder("1")
                            }
                        }
                    })
                }
            }
            else -> {
                LoggerTool.d("NAVI_INNER", "接到通知$eventId")
                // An event missing either id is dropped. A non-String value fails the cast and
                // throws.
                val orderCarpoolId = params?.get("orderCarpoolId") as String? ?: return
                val orderId = params?.get("orderId") as String? ?: return
                // Only events for both the current carpool id and the current order id are acted
                // on.
                if (orderCarpoolId == getOrderCarpoolId() && orderId == getOrderId()) {
                    when (eventId) {
                        // 同意取消订单
                        "weex-cancel-order-allow" -> {
                            finish()
                        }
                        // 同意或驳回改签
                        "weex-modify-order-allow", "weex-modify-order-reject" -> {
                            handleOrderAction(orderId, orderCarpoolId)
                        }
                        // 驳回取消订单
                        "weex-cancel-order-reject" -> {
                            handleOrderAction(orderId, orderCarpoolId)
                        }
                    }
                } else {
                    // Events for other orders are only logged.
                    LoggerTool.d("NAVI_INNER", """
                            通知中的订单号
                            orderCarpoolId = $orderCarpoolId
                            orderId        = $orderId

                            当前订单号
                            orderCarpoolId = ${getOrderCarpoolId()}
                            orderId        = ${getOrderId()}

                            无需处理
                        """.trimIndent())
                }
            }
        }
    }

    override fun isBarBgWhite(): Boolean = true

    override fun onStop() {
        super.onStop()
        // Nothing here restarts polling. It resumes on the next route details change or when a
        // subclass calls pollPrice.
        cancelPricePolling()
    }

    /**
     * Called for modify allow, modify reject and cancel reject, once the event's ids match the
     * current route.
     */
    protected abstract fun handleOrderAction(orderId: String, orderCarpoolId: String)

    private fun getOrderCarpoolId(): String? = viewModel.routeDetails.value?.orderCarpoolId

    private fun getOrderId(): String? = viewModel.routeDetails.value?.orderId

    protected fun isTripReady(): Boolean = tripReady

    protected fun setTripReady(ready: Boolean) {
        tripReady = ready
    }

    private class PriceObserver(context: Context, private val activity: BaseMapActivity<*>) :
        ObserverLife<CarPrice>(context) {

        override fun onNext(carPrice: CarPrice) {
            // A null or empty price leaves the previous text in place, so a failed request keeps
            // the last price shown. For example, price "12.5" is shown as "12.5 元".
            carPrice.driverPrice?.let { price ->
                if (price.isNotEmpty()) {
                    activity.slideButton.setTextRight(
                        MapUtil.buildStyledText("$price 元", 20, Color.WHITE, 14, Color.WHITE)
                    )
                    LoggerTool.d("NAVI_INNER", "实时价格刷新成功 driverPrice = $price")
                }
            }
        }
    }

    private class NextOrderObserver(context: Context, private val activity: BaseMapActivity<*>) :
        ObserverLife<Long>(context) {

        override fun onNext(t: Long) {
            // Skips the update if the user already closed the card with its close button.
            if (activity.nextView.isVisible) {
                activity.containerLayout.animGone(R.id.nv)
                activity.mapExpandView.hasNextOrder = HasNextOrder("1")
            }
        }
    }
}
