/*
 * Builds the order and trip requests as RxJava Singles through ApiClient. Most methods first
 * reject a null or empty order id with Single.error, then send it in a small parameter map.
 * Threading differs by method: most apply subscribeOnIo, uploadLocation uses ioToMainThread, and
 * cancelOrder and contactPassenger return ApiClient's Single unchanged. getOrderTripDetail also
 * edits the fetched result before it reaches subscribers.
 */
package com.garlevo.app.business.orderservice.api

import com.garlevo.app.business.order.entity.CarPrice
import com.garlevo.app.business.order.entity.HasNextOrder
import com.garlevo.app.business.order.entity.OrderDetails
import com.garlevo.app.business.order.entity.OrderTrip
import com.garlevo.app.business.order.entity.RouteDetails
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.extensions.ioToMainThread
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.utility.location.LocationData

import io.reactivex.Single

object OrderApi {
    @JvmStatic
    fun getOrderDetails(orderId: String?): Single<OrderDetails> {
        if (orderId.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("推送的消息中的url参数里没有data_id，检查失败")
            )
        }
        // The id is sent under order_id.
        return ApiClient.fetchData(
            "/order/detail",
            OrderDetails::class.java,
            mapOf(*arrayOf<Pair<String, String>>(Pair<String, String>("order_id", orderId)))
        )
            .subscribeOnIo()
    }

    @JvmStatic
    fun getOrderTripDetail(orderId: String?): Single<OrderTrip> {
        if (orderId.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("参数异常")
            )
        }
        // The order id is sent under order_carpool_id for this endpoint.
        return ApiClient.fetchData(
            "/route/service/detail", OrderTrip::class.java, mapOf(
                Pair("order_carpool_id", orderId)
            )
        ).doOnSuccess { orderTrip ->
            val list = orderTrip.orderInfoDtoList
            var routeDetails: RouteDetails? = null
            if (list != null) {
                if (list.isNotEmpty()) {
                    routeDetails = list[0]
                }
            }
            if (routeDetails != null) {
                routeDetails.orderCarpoolId = (orderId)
            }
        }.subscribeOnIo()
    }

    @JvmStatic
    fun checkNextOrder(): Single<HasNextOrder> {
        // This call takes no parameters and has no guard, so it always goes to ApiClient.
        return ApiClient.fetchData("/route/next/order/check", HasNextOrder::class.java)
            .subscribeOnIo()
    }

    @JvmStatic
    fun computeCurrentPrice(orderId: String?): Single<CarPrice> {
        if (orderId.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("订单ID为空")
            )
        }
        // orderId!! cannot throw here, because the guard above already returned for null.
        return ApiClient.fetchData(
            "/order/price/compute/current", CarPrice::class.java, mapOf(
                Pair("order_id", orderId!!)
            )
        )
            .subscribeOnIo()
    }

    @JvmStatic
    fun modifyOrderConfirm(orderId: String?, confirmed: Boolean): Single<Entity<Empty>> {
        if (orderId.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("参数异常")
            )
        }
        // confirmed is encoded as "1" for true and "0" for false.
        return ApiClient.fetchEntity2(
            "/third/channel/modify/order/confirm", Empty::class.java, mutableMapOf(
                Pair("order_id", orderId!!),
                Pair("confirm", if (confirmed) "1" else "0")
            )
        )
            .subscribeOnIo()
    }

    @JvmStatic
    fun cancelOrderConfirm(orderId: String?, confirmed: Boolean): Single<Entity<Empty>> {
        if (orderId.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("参数异常")
            )
        }
        // This uses the same encoding as modifyOrderConfirm, sent to the cancel endpoint.
        return ApiClient.fetchEntity2(
            "/third/channel/cancel/order/confirm", Empty::class.java, mutableMapOf(
                Pair("order_id", orderId!!),
                Pair("confirm", if (confirmed) "1" else "0")
            )
        )
            .subscribeOnIo()
    }

    @JvmStatic
    fun cancelOrder(orderId: String?): Single<Entity<Empty>> {
        if (orderId.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("订单ID为空")
            )
        }
        // A single id is sent under the plural key order_ids. No scheduler is applied here.
        return ApiClient.fetchEntity2(
            "/ordernew/driver/cancel", Empty::class.java, mapOf(
                Pair("order_ids", orderId!!)
            )
        )
    }

    fun uploadLocation(
        api: String,
        orderId: String?,
        type: String,
        data: LocationData?
    ): Single<Entity<Empty>> {
        if (orderId.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("参数orderId为空")
            )
        }
        if (data == null) {
            return Single.error(
                NullPointerException("位置信息为空")
            )
        }
        var type = type
        // A blank type, such as "" or "   ", falls back to "1". Any other value is sent as given.
        if (type.isBlank()) {
            type = "1"
        }
        var createApiMethod: Single<Entity<Empty>> =
            ApiClient.fetchEntity2(
                api, Empty::class.java, mapOf(
                    Pair("order_ids", orderId!!),
                    Pair("type", type),
                    Pair("map_type", "1"),
                    Pair("upload_time", System.currentTimeMillis().toString() + ""),
                    Pair("longitude", data.longitude.toString() + ""),
                    Pair("latitude", data.latitude.toString() + ""),
                    Pair("speed", data.speed.toString() + ""),
                    Pair("bearing", data.bearing.toString() + "")
                )
            )
        // This is the only method here that returns through ioToMainThread instead of
        // subscribeOnIo.
        return createApiMethod.ioToMainThread()
    }

    @JvmStatic
    fun contactPassenger(orderId: String?): Single<Entity<Empty>> {
        if (orderId.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("订单ID为空")
            )
        }
        // As in cancelOrder, the ApiClient Single is returned without a scheduler.
        return ApiClient.fetchEntity2(
            "/contact/passenger", Empty::class.java, mapOf(
                Pair("order_id", orderId!!)
            )
        )
    }

}
