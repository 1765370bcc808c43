/*
 * Shows the map for a single order trip and updates it as ViewModelMap pushes route details and
 * map events into onRouteDetailsChange and onMapEvent. For each order status it binds a status
 * panel into navController, adds start and end markers and frames the camera. It then calls
 * pollPrice, which subscribes to requestRoute: that stream follows the device location, throttles
 * it, searches a drive route to the target point and redraws the polyline and the top view.
 * cancelPricePolling and resetPricePolling stop that stream and clear the overlays. The navigation
 * page is opened for result with request code 500, and its result code decides whether the route
 * details are replaced, the page closes or polling restarts.
 */
package com.garlevo.app.business.navi

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.AMap
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.Polyline
import com.amap.api.services.core.LatLonPoint
import com.garlevo.app.business.navi.entry.AMapRouteResult
import com.garlevo.app.business.navi.entry.CompletedState
import com.garlevo.app.business.navi.entry.ArrivingState
import com.garlevo.app.business.navi.entry.IdleState
import com.garlevo.app.business.navi.entry.NaviState
import com.garlevo.app.business.navi.entry.RouteDataFailEvent
import com.garlevo.app.business.navi.status.BaseStatusPanel
import com.garlevo.app.business.navi.status.ArrivePanel
import com.garlevo.app.business.navi.status.BeginServicePanel
import com.garlevo.app.business.navi.status.EndServicePanel
import com.garlevo.app.business.navi.map.MapUtil
import com.garlevo.app.business.navi.vm.ViewModelMap
import com.garlevo.app.business.order.entity.RouteDetails
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.core.annotation.BusId
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.control.SnackBarUtil
import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.databinding.ActivityMapBinding
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.extensions.CountdownUtils
import com.garlevo.app.extensions.filterTrue
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.observeOnMainThread
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.util.TextUtil
import com.garlevo.app.utility.location.LocationData
import com.garlevo.app.utility.location.LocationHelper
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.router.Router
import com.garlevo.app.utility.rx.ObserverSimple
import com.garlevo.app.utility.rx.SingleSimple
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 地图规划页面
 */
@HLActivityConfig(isDefaultShowTitle = false)
@BusId(eventId = [
    "weex-driver-location-cancel-order",
    "app-next-order",
    "weex-modify-order-allow",
    "weex-cancel-order-allow",
    "weex-modify-order-reject",
    "weex-cancel-order-reject"])
class MapActivity : BaseMapActivity<ActivityMapBinding>() {

    /**
     * Lazily created and scoped to this activity; the viewModel override returns this same
     * instance, so the base class and this class share its routeDetails.
     */
    private val viewModelMap by lazy {
        ViewModelProvider(this)[ViewModelMap::class.java]
    }

    /**
     * Assigned in initView only after MapView.onCreate returns; every map call in this class reads
     * it, so none may run before initView.
     */
    private lateinit var aMap: AMap

    /**
     * Panel for the current order status, replaced on each onRouteDetailsChange for statuses 2, 5
     * and 6; it also holds the last location that moveToMyLocation centres on.
     */
    private var navController: BaseStatusPanel? = null
    /**
     * Gates the one-time camera fit in onLocationChanged; resetPricePolling clears it so the next
     * location stream frames the map again.
     */
    private var hasLocatedOnce: Boolean = false
    /**
     * Passed back into MapUtil.drawPolyline on each redraw and cleared by resetPricePolling.
     */
    private var routePolyline: Polyline? = null
    /**
     * Collects every marker added in onRouteDetailsChange so that resetPricePolling can remove
     * them from the map.
     */
    private val markers = mutableListOf<Marker>()
    /**
     * Captured through doOnSubscribe in requestRoute; each new subscription overwrites it, so
     * cancelPricePolling disposes only the most recent stream.
     */
    private var locationDisposable: Disposable? = null

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        binding.ivLocation.setOnClickListener {
            moveToMyLocation(it)
        }
        binding.mapTopView.jumpToNaviListener = View.OnClickListener {
            openNaviPage(it)
        }
        // Exceptions from creating the map are printed and swallowed; zoom controls are hidden on
        // the map that is created.
        try {
            binding.mapView.onCreate(savedInstanceState)
            aMap = binding.mapView.map.apply { uiSettings?.isZoomControlsEnabled = false }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Deep-link handling runs after the map setup above, for the intent that launched the
        // activity.
        viewModelMap.handleDeepLinkIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // A later intent delivered to this activity fetches the order through
        // fetchOrderFromDeepLink rather than handleDeepLinkIntent.
        viewModelMap.fetchOrderFromDeepLink(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 500 is the request code openNaviPage passes when it starts NaviActivity.
        if (requestCode == 500) {
            when (resultCode) {
                600 -> {
                    LoggerTool.d("NAVI_INNER", "由导航页返回地图规划页，携带了最新RouteDetails")
                    // Reads the details under the same extra key that openNaviPage writes; if the
                    // extra is missing, nothing is updated.
                    data?.getParcelableExtra<RouteDetails>(
                        "INTENT_KEY_ROUTE_DETAILS"
                    )?.let { viewModelMap.updateRouteDetails(it) }
                }
                700 -> {
                    LoggerTool.d("NAVI_INNER", "由导航页返回地图规划页，并关闭")
                    finish()
                }
                else -> {
                    LoggerTool.d("NAVI_INNER", "由导航页返回地图规划页，RouteDetails未变更，不刷新数据，仅resume")
                    // routeDetails 未变更，不刷新数据，仅 resume
                    pollPrice()
                }
            }
        }
    }

    private fun reloadRouteDetails(mapActivity: MapActivity) {
        // Used as the retry action of the network-error snackbar in onMapEvent.
        mapActivity.viewModel.fetchOrderTrip()
    }

    override fun onResume() {
        super.onResume()
        LoggerTool.d("NAVI_INNER", "地图规划页onResume")
        // MapView needs each lifecycle callback forwarded, as here and in onPause, onDestroy and
        // onSaveInstanceState.
        binding.mapView.onResume()
    }

    override fun onPause() {
        super.onPause()
        LoggerTool.d("NAVI_INNER", "地图规划页onPause")
        binding.mapView.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        binding.mapView.onDestroy()
        // Also disposes any request the current panel still holds.
        navController?.disposeRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.mapView.onSaveInstanceState(outState)
    }

    override val viewModel: ViewModelMap
        get() = viewModelMap

    private fun dismissPanels() {
        // Shared by the route-failure and arriving events: disposes the panel's request and clears
        // the expanded view's data.
        navController?.disposeRequest()
        mapExpandView.setData(null)
    }

    /**
     * 移动地图中心点到当前位置
     */
    private fun MapActivity.moveToMyLocation(it: View) {
        // Uses the location that onLocationChanged stored on the panel; before the first fix, or
        // with no panel bound, the tap does nothing.
        navController?.location?.let {
            LoggerTool.d("NAVI_INNER", "移动地图中心点到当前位置")
            MapUtil.moveCameraToLocation(aMap, true, it)
        }
    }

    override fun onMapEvent(mapEvent: NaviState) {
        super.onMapEvent(mapEvent)
        when (mapEvent) {
            // Closes the panels and offers a retry that refetches the order trip.
            RouteDataFailEvent -> {
                dismissPanels()
                SnackBarUtil.alertNetworkError(selfContext, "行程数据获取失败") {
                    reloadRouteDetails(this)
                }
            }
            ArrivingState -> {
                // The loading indicator shown here is hidden by the CompletedState branch.
                clearDialog()
                dismissPanels()
                loading()
            }
            CompletedState -> {
                loadingComplete()
            }
            IdleState -> {
                SnackBarUtil.alertError(selfContext, "订单ID错误，请返回重试")
                // Waits one second on the main thread so the error stays visible before the page
                // closes.
                Single.timer(1, TimeUnit.SECONDS)
                    .observeOnMainThread()
                    .subscribe(object : SingleSimple<Long>() {
                        override fun onSuccess(any: Long) {
                            super.onSuccess(any)
                            finish()
                        }
                    })
            }
        }
    }

    override fun onRouteDetailsChange(routeDetails: RouteDetails) {
        super.onRouteDetailsChange(routeDetails)
        val startLocation = routeDetails.latLngStart()
        val endLocation = routeDetails.latLngEnd()
        // An order status not matched below binds no new panel, but polling and the camera fit
        // after the when still run.
        when (routeDetails.orderStatus) {
            "5" -> {
                // 已就位
                LoggerTool.d("NAVI_INNER", "规划页：当前状态为已就位")
                // Status 5 hides the top view and marks only the end point.
                navController = BeginServicePanel(this, viewModelMap).also {
                    it.bindPanel()
                }
                binding.mapTopView.gone()
                endLocation?.let {
                    MapUtil.addEndMarker(aMap, null, it)?.let {
                        markers.add(it)
                    }
                }
            }
            "6" -> {
                // 开始服务
                LoggerTool.d("NAVI_INNER", "规划页：当前状态为开始服务")
                // Status 6 shows the top view in planning mode and marks only the end point.
                navController = EndServicePanel(this, viewModelMap).also {
                    it.bindPanel()
                }
                binding.mapTopView.apply {
                    visible()
                    showPlanning()
                }
                endLocation?.let {
                    MapUtil.addEndMarker(aMap, null, it)?.let {
                        markers.add(it)
                    }
                }
            }
            "7" -> {
                // 服务结束
                LoggerTool.d("NAVI_INNER", "规划页：当前状态是服务结束，关闭规划页，跳转结算页")
                // Status 7 formats the fee-settlement URL with the order id, routes to it and
                // finishes; the return skips polling and the camera fit.
                val urlList = arrayOf(routeDetails.orderId)
                val url = TextUtil.format(WeexUrlConfigManager.getInstance().config.feeSettlement, *urlList)
                Router.handleUrl(url, selfContext)
                finish()
                return
            }
            "2" -> {
                // 前往起点
                LoggerTool.d("NAVI_INNER", "规划页：当前状态是前往起点")
                // Status 2 marks both start and end points and shows the top view in planning
                // mode.
                navController = ArrivePanel(this, viewModelMap).also {
                    it.bindPanel()
                }
                startLocation?.let {
                    MapUtil.addStartMarker(aMap, null, it)?.let {
                        markers.add(it)
                    }
                }
                endLocation?.let {
                    MapUtil.addEndMarker(aMap, null, it)?.let {
                        markers.add(it)
                    }
                }
                binding.mapTopView.apply {
                    visible()
                    showPlanning()
                }
            }
        }
        pollPrice()
        // Frames whichever of the start and end points are non-null; if both are null, an empty
        // array is passed.
        MapUtil.fitCameraToPoints(aMap, false, 300, 700, *listOfNotNull(startLocation, endLocation).toTypedArray())
    }

    override fun pollPrice() {
        super.pollPrice()
        // Nothing is polled until the view model holds route details.
        val routeDetailsValue = viewModelMap.routeDetails.value ?: return
        when (routeDetailsValue.orderStatus) {
            "2" -> {
                val latLonPoint = routeDetailsValue.latLonPointStart()
                latLonPoint ?: return
                // Status 2 routes from the current location to the start point.
                requestRoute(latLonPoint)
                    .subscribe(object : ObserverSimple<AMapRouteResult>() {
                        override fun onNext(any: AMapRouteResult) {
                            val routeResult = any
                            if (routeResult.driveRouteResult != null) {
                                val locationData = routeDetailsValue.startPosition
                                binding.mapTopView.showRouteResult(locationData, routeResult)
                                // Stores the route duration as retainTime only once:
                                // setTripReady(false) and the now non-zero retainTime both stop a
                                // second write.
                                if (isTripReady() && routeDetailsValue.retainTime == 0) {
                                    setTripReady(false)
                                    routeDetailsValue.retainTime = routeResult.duration.toInt()
                                    binding.mev.updateArrivalHint()
                                }
                            }
                        }
                    })
            }
            "5" -> {
                val latLonPoint = routeDetailsValue.latLonPointEnd()
                latLonPoint ?: return
                // Status 5 subscribes without an observer, so the stream still moves the camera
                // and draws the polyline through requestRoute's own steps, but the top view is not
                // updated.
                requestRoute(latLonPoint)
                    .subscribe()
            }
            "6" -> {
                val latLonPoint = routeDetailsValue.latLonPointEnd()
                latLonPoint ?: return
                // Status 6 routes to the end point and shows the result with the end position.
                requestRoute(latLonPoint)
                    .subscribe(object : ObserverSimple<AMapRouteResult>() {
                        override fun onNext(any: AMapRouteResult) {
                            val routeResult = any
                            if (routeResult.driveRouteResult != null) {
                                val locationData = routeDetailsValue.endPosition
                                binding.mapTopView.showRouteResult(locationData, routeResult)
                            }
                        }
                    })
            }
        }
    }

    override fun cancelPricePolling() {
        super.cancelPricePolling()
        LoggerTool.d("NAVI_INNER", "开始移除位置监听")
        // Removes the map's location listener before disposing the route stream.
        aMap.setOnMyLocationChangeListener(null)
        LoggerTool.d("NAVI_INNER", "开始取消mDisposableMyLocation")
        CountdownUtils.disposeQuietly(locationDisposable)
    }

    override fun resetPricePolling() {
        super.resetPricePolling()
        // Clearing the flag makes the next location fix fit the camera again.
        hasLocatedOnce = false
        LoggerTool.d("NAVI_INNER", "开始删除mPolyline")
        MapUtil.removePolyline(routePolyline)
        routePolyline = null
        LoggerTool.d("NAVI_INNER", "开始删除mMarkerList")
        MapUtil.removeMarkers(markers)
    }

    private fun requestRoute(endPoint: LatLonPoint): Observable<AMapRouteResult> {
        // Every fix reaches onLocationChanged before the throttle; throttleFirst then keeps the
        // first fix of each 5-second window, so fixes at 0 s, 2 s and 6 s trigger searches at 0 s
        // and 6 s only. Results return on the main thread, and the polyline is drawn before the
        // subscriber's onNext. The stream does nothing until subscribed.
        return MapUtil.observeMyLocation(aMap)
            .doOnNext { location ->
                onLocationChanged(location)
            }
            .throttleFirst(5, TimeUnit.SECONDS)
            .subscribeOnIo()
            .flatMapSingle {
                buildRouteFromLocation(it, endPoint)
            }
            .observeOnMain()
            .doOnSubscribe { disposable ->
                storeLocationDisposable(disposable)
            }
            .doOnNext { routeResult ->
                drawRoutePolyline(routeResult)
            }
    }

    /**
     * 处理位置变化
     *
     * @param location 位置数据
     */
    private fun onLocationChanged(location: LocationData) {
        // Each fix is stored on the panel so moveToMyLocation can centre on it.
        navController?.location = location
        if (!hasLocatedOnce) {
            hasLocatedOnce = true
            // Runs only on the first fix after a reset, framing start, end and the current
            // location together.
            MapUtil.fitCameraToPoints(
                aMap,
                false,
                300,
                700,
                *listOfNotNull(
                    viewModelMap.routeDetails.value?.latLngStart(),
                    viewModelMap.routeDetails.value?.latLngEnd(),
                    location.toLatLng()
                ).toTypedArray()
            )
        }
    }

    /**
     * 根据当前位置构建路线
     *
     * @param endPoint 终点
     */
    private fun buildRouteFromLocation(location: LocationData, endPoint: LatLonPoint): Single<AMapRouteResult> {
        // Converts the fix to a LatLonPoint and searches a drive route from there to endPoint.
        return MapUtil.searchDriveRoute(selfContext, MapUtil.toLatLonPoint(location), endPoint)
    }

    private fun storeLocationDisposable(disposable: Disposable) {
        locationDisposable = disposable
    }

    /**
     * 绘制规划路线
     */
    private fun drawRoutePolyline(routeResult: AMapRouteResult) {
        // A result without a drive route leaves the existing polyline as it is.
        if (routeResult.driveRouteResult != null) {
            // The previous polyline is passed in, and the one returned is kept for the next
            // redraw.
            routePolyline = MapUtil.drawPolyline(
                aMap,
                routePolyline,
                routeResult.pointList
            )
        }
    }
    
    override fun handleOrderAction(orderId: String, orderCarpoolId: String) {
        // While NaviActivity is on the activity stack, the order action is ignored here.
        if (ActivityStackManager.getInstance().hasActivityOfClass(NaviActivity::class.java.name)) {
            LoggerTool.d("NAVI_INNER", "导航页已经开启，不处理刷新数据")
            return
        }
        // 刷新给定的订单详情
        LoggerTool.d("NAVI_INNER", "导航页未开启，开始处理刷新数据")
        // Refetches the trip for the given carpool id.
        viewModelMap.fetchOrderTrip(orderCarpoolId)
    }

    /**
     * 跳转到导航页面，如有权限申请权限
     */
    private fun openNaviPage(view: View) {
        // filterTrue lets only a granted result through. On grant, NaviActivity opens for result
        // 500 carrying the current route details, which may be null.
        LocationHelper.requestLocationPermission(selfContext, true)
            .filterTrue()
            .subscribe(object : ObserverSimple<Boolean>() {
                override fun onNext(any: Boolean) {
                    selfContext.startActivityForResult(
                        Intent(selfContext, NaviActivity::class.java).apply {
                            putExtra(
                                "INTENT_KEY_ROUTE_DETAILS",
                                viewModelMap.routeDetails.value
                            )
                        },
                        500
                    )
                }
            })
    }
}
