/*
 * Runs turn-by-turn driving guidance for one order trip inside the AMap navigation view, and hands
 * the trip back to the caller when the order moves past the guided stages. initView sets up the
 * navigation engine and view, then asks the view model to load the route from the intent. Each
 * route update reaches onRouteDetailsChange, which either picks a status panel or finishes with
 * result 600; it calculates a route only after onInitNaviSuccess has set naviReady. A successful
 * calculation starts GPS navigation and speech, and a failure retries after one second.
 * Order-change handling sets orderModified, stops guidance and refetches the trip, so the next
 * route update also returns result 600.
 */
package com.garlevo.app.business.navi

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.amap.api.maps.AMap
import com.amap.api.maps.AMapException
import com.amap.api.maps.model.CameraPosition
import com.amap.api.navi.AMapNavi
import com.amap.api.navi.AMapNaviListener
import com.amap.api.navi.AMapNaviViewListener
import com.amap.api.navi.ParallelRoadListener
import com.amap.api.navi.enums.AMapNaviParallelRoadStatus
import com.amap.api.navi.enums.NaviType
import com.amap.api.navi.model.AMapCalcRouteResult
import com.amap.api.navi.model.AMapLaneInfo
import com.amap.api.navi.model.AMapModelCross
import com.amap.api.navi.model.AMapNaviCameraInfo
import com.amap.api.navi.model.AMapNaviCross
import com.amap.api.navi.model.AMapNaviLocation
import com.amap.api.navi.model.AMapNaviRouteNotifyData
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo
import com.amap.api.navi.model.AMapServiceAreaInfo
import com.amap.api.navi.model.AimLessModeCongestionInfo
import com.amap.api.navi.model.AimLessModeStat
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.model.NaviPoi
import com.garlevo.app.business.navi.entry.ArrivingState
import com.garlevo.app.business.navi.entry.CompletedState
import com.garlevo.app.business.navi.entry.IdleState
import com.garlevo.app.business.navi.entry.NaviState
import com.garlevo.app.business.navi.entry.RouteDataFailEvent
import com.garlevo.app.business.navi.status.ArrivePanel
import com.garlevo.app.business.navi.status.BaseStatusPanel
import com.garlevo.app.business.navi.status.EndServicePanel
import com.garlevo.app.business.navi.vm.ViewModelNavi
import com.garlevo.app.business.order.entity.RouteDetails
import com.garlevo.app.core.annotation.BusId
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.control.ktx.animGone
import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.databinding.ActivityNaviBinding
import com.garlevo.app.service.location.LocationCache
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.extensions.CountdownUtils.disposeQuietly
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.utility.location.LocationData
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.ObserverSimple
import com.garlevo.app.utility.rx.SingleLife
import com.tianmao.hlcd.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

@BusId(eventId = [
    "weex-driver-location-cancel-order",
    "app-next-order",
    "weex-modify-order-allow",
    "weex-cancel-order-allow",
    "weex-modify-order-reject",
    "weex-cancel-order-reject"
])
@HLActivityConfig(
    isDefaultShowTitle = false
)
class NaviActivity : BaseMapActivity<ActivityNaviBinding>(), AMapNaviListener,
    AMapNaviViewListener, ParallelRoadListener {


    /**
     * Created lazily and scoped to this activity through ViewModelProvider. Its routeDetails value
     * is the trip that every navigation callback below reads.
     */
    override val viewModel: ViewModelNavi by lazy {
        ViewModelProvider(this).get(ViewModelNavi::class.java)
    }

    /**
     * Holds the pending 3-second timer that restores the show mode. Each camera change disposes
     * it, so only the timer started after the last camera movement can fire.
     */
    private var disposable: Disposable? = null

    /**
     * Stays null if getInstance returns null or initNaviView throws before the assignment. Every
     * use goes through a safe call, so in that case the activity runs without guidance.
     */
    private var aMapNavi: AMapNavi? = null
    /**
     * Only onInitNaviSuccess sets this. Until then, route updates skip calculateRoute, and
     * onInitNaviSuccess later calculates from whatever route is current at that moment.
     */
    private var naviReady: Boolean = false

    /**
     * One-shot flag. handleOrderAction sets it, and the next onRouteDetailsChange clears it and
     * returns the refreshed route with result 600.
     */
    private var orderModified: Boolean = false

    /**
     * Loading dialog shown on ArrivingState and dismissed on CompletedState.
     */
    private var rerouteDialog: Dialog? = null

    /**
     * Panel for the current order status: ArrivePanel for "2" and EndServicePanel for "6".
     * onLocationChange pushes every navigation fix into it.
     */
    private var routeGuide: BaseStatusPanel? = null

    /**
     * Registers this activity as the navigation and parallel-road listener and turns on built-in
     * voice and camera info. It then forwards onCreate to the navigation view before setting the
     * view's listeners, options and lazy sub-views.
     */
    @Throws(AMapException::class)
    private fun initNaviView(savedInstanceState: Bundle?) {
        aMapNavi = AMapNavi.getInstance(applicationContext)?.apply {
            addAMapNaviListener(this@NaviActivity)
            addParallelRoadListener(this@NaviActivity)
            setUseInnerVoice(true, true)
            setCameraInfoUpdateEnabled(true)
        }
        binding.aMapNaviView.apply {
            onCreate(savedInstanceState)
            setAMapNaviViewListener(this@NaviActivity)
            // Auto-recenter: a drag that ends at t=2s restores show mode 1 at t=5s. A new drag at
            // t=4s disposes that timer, and a fresh 3-second timer starts when it stops.
            setOnCameraChangeListener(object : AMap.OnCameraChangeListener {
                override fun onCameraChange(cameraPosition: CameraPosition) {
                    disposeQuietly(disposable)
                }

                override fun onCameraChangeFinish(cameraPosition: CameraPosition) {
                    // 镜头停止变化 3 秒后恢复显示模式
                    Single.timer(3, TimeUnit.SECONDS)
                        .doOnSubscribe { disposable = it }
                        .subscribe(object : SingleLife<Long>(selfContext) {
                            override fun onSuccess(t: Long) {
                                super.onSuccess(t)
                                setShowMode(1)
                            }
                        })
                }

            })
            // Hides the SDK's own layout so the layout's widgets below are used instead. The car
            // point sits at half the width and 0.65 of the height.
            viewOptions = viewOptions.apply {
                setLayoutVisible(false)
                setPointToCenter(0.5, 0.65)
            }
            // Binds the layout's widgets as lazy views, so the engine draws lanes, the next turn,
            // traffic, intersection zoom and the overview button into them.
            setLazyDriveWayView(binding.driveWayView)
            setLazyNextTurnTipView(binding.naviTopView.nextTurnTipView)
            setLazyTrafficButtonView(binding.trafficButtonView)
            setLazyTrafficProgressBarView(binding.trafficProgressBar)
            setLazyZoomInIntersectionView(binding.zoomInIntersectionView)
            setLazyOverviewButtonView(binding.overviewButtonView)
        }
    }

    /**
     * The close button hides the top bar with an animation. Errors from initNaviView are printed
     * and swallowed, so the route is still loaded from the intent even when aMapNavi stayed null.
     */
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        binding.naviTopView.setClickCloseListener {
            containerLayout.animGone(R.id.navi_top_view)
        }
        try {
            initNaviView(savedInstanceState)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        viewModel.setRouteFromIntent(intent)
    }

    /**
     * Reacts to navigation states. IdleState does nothing. ArrivingState clears any shown dialog
     * before showing the reroute loading dialog.
     */
    override fun onMapEvent(mapEvent: NaviState) {
        super.onMapEvent(mapEvent)
        when (mapEvent) {
            IdleState -> {

            }
            ArrivingState -> {
                clearDialog()
                rerouteDialog = DialogUtil.createLoadingDialog(selfContext, false, "正在重新规划路线")
                DialogUtil.showDialog(rerouteDialog)
            }
            CompletedState -> {
                DialogUtil.dismissDialog(rerouteDialog)
            }
            // On a route data failure, the exit button sets result 700 and finishes; the retry
            // button calls fetchOrderTrip with no argument.
            RouteDataFailEvent -> {
                DialogUtil.showConfirmCancelDialog(
                    selfContext,
                    "提示",
                    "路线规划失败，请重试",
                    "退出导航",
                    { _ ->
                        this@NaviActivity.setResult(700)
                        finish()
                    },
                    "重试",
                    { viewModel.fetchOrderTrip() }
                )
            }
        }
    }

    /**
     * After an order change, the first update returns the route with result 600 but does not
     * finish by itself. Statuses "5" and "7" finish and return before calculateRoute. Any status
     * other than "2", "5", "6" and "7" keeps the old panel.
     */
    override fun onRouteDetailsChange(routeDetails: RouteDetails) {
        super.onRouteDetailsChange(routeDetails)
        if (orderModified) {
            orderModified = false
            Intent().apply {
                putExtra(
                    "INTENT_KEY_ROUTE_DETAILS",
                    viewModel.routeDetails.value
                )
            }.let {
                // The extra is read from viewModel.routeDetails.value, not from the routeDetails
                // argument.
                setResult(600, it)
            }
        }
        when (routeDetails.orderStatus) {
            "2" -> {
                /**
                 * 到达出发点前，展示ArrivePanel
                 */
                LoggerTool.d("NAVI_INNER", "导航页：当前状态是前往起点")
                // Each update with status "2" builds and binds a new panel, replacing the previous
                // reference.
                routeGuide = ArrivePanel(this, viewModel).apply { bindPanel() }
            }
            "5" -> {
                /**
                 * 已到起点，关闭导航页并回传数据到规划页
                 */
                LoggerTool.d("NAVI_INNER", "导航页：当前状态是已就位，不需要显示导航页，直接关闭页面并刷新规划页面")
                Intent().apply {
                    putExtra(
                        "INTENT_KEY_ROUTE_DETAILS",
                        viewModel.routeDetails.value
                    )
                }.let {
                    setResult(600, it)
                }
                finish()
                return
            }
            "6" -> {
                /**
                 * 开始服务，前往终点，展示EndServicePanel
                 */
                LoggerTool.d("NAVI_INNER", "导航页：当前状态是开始服务，前往终点")
                routeGuide = EndServicePanel(this, viewModel).apply {
                    bindPanel()
                    // While serving toward the destination, the map expand view is hidden.
                    mapExpandView.gone()
                }
            }
            "7" -> {
                /**
                 * 服务结束，关闭导航页并回传数据到规划页
                 */
                LoggerTool.d("NAVI_INNER", "导航页：当前状态是服务结束，返回规划页，由规划页跳转结算页")
                Intent().apply {
                    putExtra(
                        "INTENT_KEY_ROUTE_DETAILS",
                        viewModel.routeDetails.value
                    )
                }.let {
                    setResult(600, it)
                }
                finish()
                return
            }
        }
        // Before the engine is ready this is skipped. onInitNaviSuccess calculates from the latest
        // route instead, so no update is lost.
        if (naviReady) {
            calculateRoute(routeDetails)
        }
    }

    /**
     * Speech and guidance are stopped before the announcement plays, then the trip is refetched by
     * carpool id. The resulting update goes through onRouteDetailsChange with orderModified set.
     */
    override fun handleOrderAction(orderId: String, orderCarpoolId: String) {
        LoggerTool.d("NAVI_INNER", "当前订单被修改，需重新请求数据，停止导航并播放语音")
        orderModified = true
        aMapNavi?.let {
            it.stopSpeak()
            it.stopNavi()
            it.playTTS("正在重新规划路线", true)
        }
        viewModel.fetchOrderTrip(orderCarpoolId)

    }

    /**
     * Destination by status: "2" uses the start point, "6" uses the end point, and any other
     * status passes a null location into NaviPoi. The strategy comes from strategyConvert with
     * only its first flag true. Exceptions are printed and swallowed.
     */
    private fun calculateRoute(trip: RouteDetails) {
        try {
            val end = when (trip.orderStatus) {
                "2" -> {
                    trip.latLngStart()
                }
                "6" -> {
                    trip.latLngEnd()
                }
                else -> {
                    null
                }
            }
            aMapNavi?.let {
                it.calculateDriveRoute(
                    null,
                    NaviPoi("终点", end, null),
                    null,
                    it.strategyConvert(
                        true,
                        false,
                        false,
                        false,
                        false
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Switches the top bar to its navigating state, then starts real GPS navigation and speech.
     */
    override fun onCalculateRouteSuccess(aMapCalcRouteResult: AMapCalcRouteResult) {
        LoggerTool.d("NAVI_INNER", "路线规划成功")
        binding.naviTopView.showNavigating()
        aMapNavi?.startNavi(NaviType.GPS)
        aMapNavi?.startSpeak()
    }

    /**
     * Each failure schedules one more attempt, one second later on the main thread, using the
     * latest route. No attempt count is kept, so retries continue as long as failures do.
     */
    override fun onCalculateRouteFailure(aMapCalcRouteResult: AMapCalcRouteResult) {
        LoggerTool.d("NAVI_INNER", "路线规划失败")
        Observable.timer(1, TimeUnit.SECONDS).observeOnMain().subscribe(object : ObserverSimple<Long>() {
            override fun onNext(t: Long) {
                LoggerTool.d("NAVI_INNER", "开始尝试重新规划路线")
                viewModel.routeDetails.value?.let {
                    calculateRoute(it)
                }
            }
        })
    }

    override fun onInitNaviSuccess() {
        LoggerTool.d("NAVI_INNER", "导航组件初始化成功")
        naviReady = true
        viewModel.routeDetails.value?.let {
            calculateRoute(it)
        }
    }

    override fun onInitNaviFailure() {
        LoggerTool.d("NAVI_INNER", "导航组件初始化失败")
    }

    /**
     * Acts only while heading to the start point (status "2") and only for text type 3. It
     * rewrites destination words to the start-point word, stops speech, plays the rewritten text
     * and restarts speech. The second playTTS flag is true only when no TTS is playing.
     */
    override fun onGetNavigationText(type: Int, text: String) {
        when (viewModel.routeDetails.value?.orderStatus) {
            "2" -> {
                // 前往起点时，把播报中的终点、目的地改为出发点
                if (type == 3) {
                    text.replace("终点", "出发点", false)
                        .replace("目的地", "出发点", false)
                        .let { speech ->
                            aMapNavi?.let {
                                it.stopSpeak()
                                it.playTTS(
                                    speech,
                                    !AMapNavi.isTtsPlaying()
                                )
                                it.startSpeak()
                            }
                        }
                }
            }
        }
    }

    /**
     * Each fix is wrapped once, and the same LocationData goes to the current panel and the shared
     * LocationCache.
     */
    override fun onLocationChange(aMapNaviLocation: AMapNaviLocation) {
        LocationData(aMapNaviLocation).let {
            routeGuide?.location = it
            LocationCache.getInstance().setLocation(it)
        }
    }

    /**
     * The top bar gets every update. retainTime is filled only while it is still 0: with
     * pathRetainTime 900, it becomes 900, the arrival hint refreshes, and later updates skip this.
     * The value is written into the object held in routeDetails.value.
     */
    override fun onNaviInfoUpdate(naviInfo: NaviInfo) {
        binding.naviTopView.setNaviInfo(naviInfo)
        viewModel.routeDetails.value?.let {
            if (it.retainTime == 0) {
                viewModel.routeDetails.value!!.retainTime = naviInfo.pathRetainTime
                mapExpandView.updateArrivalHint()
            }
        }
    }


    /* <editor-fold desc="导航组件未使用的回调" defaultstate="collapsed" > */
    override fun onStartNavi(naviType: Int) {

    }

    /**
     * This and the other empty overrides in this fold exist only to satisfy AMapNaviListener,
     * AMapNaviViewListener and ParallelRoadListener.
     */
    override fun onArriveDestination() {

    }

    override fun onArrivedWayPoint(way: Int) {

    }

    @Deprecated("")
    override fun onCalculateRouteFailure(errorInfo: Int) {

    }

    @Deprecated("")
    override fun notifyParallelRoad(parallelRoadStatus: Int) {

    }

    @Deprecated("")
    override fun onGetNavigationText(text: String) {

    }

    override fun onGpsOpenStatus(enabled: Boolean) {

    }

    override fun onGpsSignalWeak(isWeak: Boolean) {

    }

    override fun updateCameraInfo(aMapNaviCameraInfos: Array<AMapNaviCameraInfo>) {

    }

    override fun showCross(aMapNaviCross: AMapNaviCross) {

    }

    override fun hideCross() {

    }

    override fun updateIntervalCameraInfo(
        aMapNaviCameraInfo: AMapNaviCameraInfo,
        aMapNaviCameraInfo1: AMapNaviCameraInfo,
        i: Int
    ) {

    }

    override fun onTrafficStatusUpdate() {

    }

    @Deprecated("")
    override fun onCalculateRouteSuccess(ints: IntArray) {

    }

    override fun notifyParallelRoad(i: AMapNaviParallelRoadStatus) {

    }

    @Deprecated("")
    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfo: AMapNaviTrafficFacilityInfo) {

    }

    @Deprecated("")
    override fun OnUpdateTrafficFacility(aMapNaviTrafficFacilityInfos: Array<AMapNaviTrafficFacilityInfo>) {

    }

    @Deprecated("")
    override fun updateAimlessModeStatistics(aimLessModeStat: AimLessModeStat) {

    }

    @Deprecated("")
    override fun updateAimlessModeCongestionInfo(aimLessModeCongestionInfo: AimLessModeCongestionInfo) {

    }

    override fun onNaviRouteNotify(aMapNaviRouteNotifyData: AMapNaviRouteNotifyData) {

    }

    override fun onServiceAreaUpdate(aMapServiceAreaInfos: Array<AMapServiceAreaInfo>) {

    }

    override fun onEndEmulatorNavi() {

    }

    override fun onPlayRing(i: Int) {

    }

    override fun onReCalculateRouteForYaw() {

    }

    override fun onReCalculateRouteForTrafficJam() {

    }

    @Deprecated("")
    override fun onLockMap(isLock: Boolean) {

    }

    override fun onNaviViewLoaded() {

    }

    override fun onNaviCancel() {

    }

    override fun onNaviSetting() {

    }

    override fun onNaviMapMode(mapMode: Int) {

    }

    override fun onNaviBackClick(): Boolean {
        return false
    }

    override fun onNaviViewShowMode(showMode: Int) {

    }

    @Deprecated("")
    override fun onNaviTurnClick() {

    }

    @Deprecated("")
    override fun onNextRoadClick() {

    }

    override fun onScanViewButtonClick() {

    }

    @Deprecated("")
    override fun showLaneInfo(laneInfos: Array<AMapLaneInfo>, laneBackgroundInfo: ByteArray, laneRecommendedInfo: ByteArray) {

    }

    override fun hideLaneInfo() {

    }

    override fun showModeCross(aMapModelCross: AMapModelCross) {

    }

    override fun hideModeCross() {

    }

    override fun onMapTypeChanged(mapType: Int) {

    }

    override fun showLaneInfo(laneInfo: AMapLaneInfo) {

    }
    /* </editor-fold> */

    override fun onPause() {
        super.onPause()
        // Forwards the pause to the navigation view, which needs the activity's lifecycle calls.
        binding.aMapNaviView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.aMapNaviView.onResume()
    }

    /**
     * Destroys the view, stops guidance and destroys the engine singleton. It then clears the
     * shared cached location that onLocationChange kept filling.
     */
    override fun onDestroy() {
        super.onDestroy()
        binding.aMapNaviView.onDestroy()
        aMapNavi?.stopNavi()
        AMapNavi.destroy()
        LocationCache.getInstance().setLocation(null)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Saves the view state that initNaviView passes back to the view's onCreate.
        binding.aMapNaviView.onSaveInstanceState(outState)
    }
}
