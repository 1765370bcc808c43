/*
 * Shared map view-model state: it loads an order's trip over the network and publishes the first
 * route, a simplified trip record and progress events through LiveData. fetchOrderTrip moves
 * naviEvent from ArrivingState to CompletedState or RouteDataFailEvent, and only a success goes on
 * to fetchHasNextOrder. Each request kind keeps one live subscription, disposed when a newer one
 * starts and in onCleared.
 */
package com.garlevo.app.business.navi.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.garlevo.app.business.navi.entry.ArrivingState
import com.garlevo.app.business.navi.entry.CompletedState
import com.garlevo.app.business.navi.entry.NaviState
import com.garlevo.app.business.navi.entry.RouteDataFailEvent
import com.garlevo.app.business.order.entity.HasNextOrder
import com.garlevo.app.business.order.entity.OrderTrip
import com.garlevo.app.business.order.entity.OrderTripSimple
import com.garlevo.app.business.order.entity.RouteDetails
import com.garlevo.app.business.orderservice.api.OrderApi
import com.garlevo.app.extensions.CountdownUtils.disposeQuietly
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.SingleSimple
import io.reactivex.disposables.Disposable

abstract class AbsMapViewModel : ViewModel() {
    // 对应的订单ID
    val orderId: MutableLiveData<String> by lazy { MutableLiveData<String>() }
    val naviEvent: MutableLiveData<NaviState> by lazy { MutableLiveData<NaviState>() }
    val orderTripSimple: MutableLiveData<OrderTripSimple> by lazy { MutableLiveData<OrderTripSimple>() }

    val routeDetails: MutableLiveData<RouteDetails> by lazy { MutableLiveData<RouteDetails>() }
    val hasNextOrder: MutableLiveData<HasNextOrder> by lazy { MutableLiveData<HasNextOrder>() }

    /**
     * The current trip request is swapped in doOnSubscribe, so a stale response cannot overwrite
     * newer data.
     */
    private var fetchDisposable: Disposable? = null

    private var nextOrderDisposable: Disposable? = null


    override fun onCleared() {
        super.onCleared()
        // Disposing both stops late callbacks from writing LiveData after the view model is gone.
        disposeQuietly(fetchDisposable)
        disposeQuietly(nextOrderDisposable)
    }

    /**
     * 查询订单行程信息
     */
    fun fetchOrderTrip(orderId: String? = null) {
        // A null or empty argument keeps the stored id, so fetchOrderTrip("") re-queries the last
        // order.
        orderId?.apply {
            if (this.isNotEmpty()) this@AbsMapViewModel.orderId.value = this
        }

        OrderApi.getOrderTripDetail(this.orderId.value)
            .observeOnMainThread()
            .doOnSubscribe {
                // 取消上一次的请求
                disposeQuietly(fetchDisposable)
                fetchDisposable = it
                naviEvent.value = ArrivingState
            }
            .doOnSuccess {
                // 没有可用的路线数据时按失败处理
                val details = it.orderInfoDtoList?.firstOrNull()
                // Throwing here turns the success into an error, so doOnError posts
                // RouteDataFailEvent and onSuccess below never runs.
                if (details == null || !details.isNotEmpty()) throw NullPointerException("行程数据获取失败")
            }
            .doOnError {
                LoggerTool.e("NAVI_INNER", "行程数据获取失败")
                // 通知行程数据获取失败
                naviEvent.value = RouteDataFailEvent
            }
            .subscribe(object : SingleSimple<OrderTrip>() {
                // Reached only after the check above passed, so the first route is non-null and
                // the next-order check never follows a failure.
                override fun onSuccess(t: OrderTrip) {
                    super.onSuccess(t)
                    LoggerTool.d("NAVI_INNER", "行程数据获取成功")
                    // 地址数据
                    routeDetails.value = t.orderInfoDtoList?.firstOrNull()
                    // 简单订单行程信息数据
                    orderTripSimple.value = OrderTripSimple(
                        t.modifyOrCancel,
                        t.unconfirmed
                    )
                    // 通知行程数据获取成功
                    naviEvent.value = CompletedState
                    // 获取是否存在下一单信息
                    fetchHasNextOrder()
                }
            })
    }

    /**
     * 查询是否存在下一单
     */
    fun fetchHasNextOrder() {
        OrderApi.checkNextOrder()
            .observeOnMainThread()
            .doOnSubscribe {
                // This follows the same single-request rule as the trip fetch, and errors are left
                // to SingleSimple.
                disposeQuietly(nextOrderDisposable)
                nextOrderDisposable = it
            }
            .subscribe(object : SingleSimple<HasNextOrder>() {
                override fun onSuccess(t: HasNextOrder) {
                    super.onSuccess(t)
                    hasNextOrder.value = t
                }
            })
    }

    /**
     * Replaces the route locally without a request, and observers see it like a fetched one.
     */
    fun updateRouteDetails(routeDetails: RouteDetails) {
        this.routeDetails.value = routeDetails
    }
}
