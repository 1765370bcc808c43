/*
 * Starts trip loading from a deep link in the "deepLink" intent extra by reading its
 * orderCarpoolId parameter.
 */
package com.garlevo.app.business.navi.vm

import android.content.Intent
import com.garlevo.app.business.navi.entry.ArrivingState
import com.garlevo.app.business.navi.entry.IdleState
import com.garlevo.app.extensions.getQueryParameter2

class ViewModelMap : AbsMapViewModel() {
    /**
     * 处理外部启动Intent
     */
    fun handleDeepLinkIntent(intent: Intent) {
        // Loading shows first, and a missing or empty id drops back to IdleState instead of
        // fetching.
        naviEvent.value = ArrivingState
        val orderId = intent.getStringExtra("deepLink")?.getQueryParameter2("orderCarpoolId")
        if (orderId.isNullOrEmpty()) {
            naviEvent.value = IdleState
            return
        }
        fetchOrderTrip(orderId)
    }


    /**
     * 通过DeepLink获取订单信息
     */
    fun fetchOrderFromDeepLink(intent: Intent) {
        val orderId = intent.getStringExtra("deepLink")?.getQueryParameter2("orderCarpoolId")
        // Unlike handleDeepLinkIntent, an empty id still fetches and reuses the stored order id.
        orderId?.let {
            fetchOrderTrip(orderId)
        }
    }

}
