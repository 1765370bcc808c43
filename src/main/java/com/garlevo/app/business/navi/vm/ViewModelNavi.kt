/*
 * Takes the route from a RouteDetails intent extra instead of fetching it.
 */
package com.garlevo.app.business.navi.vm

import android.content.Intent
import com.garlevo.app.business.order.entity.RouteDetails

class ViewModelNavi : AbsMapViewModel() {
    fun setRouteFromIntent(intent: Intent) {
        val routeDetails = intent.getParcelableExtra<RouteDetails>("INTENT_KEY_ROUTE_DETAILS")
        // A missing extra leaves the current route untouched.
        if (routeDetails != null) {
            this@ViewModelNavi.routeDetails.value = routeDetails
        }
    }
}
