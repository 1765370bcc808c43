/*
 * Runs a foreground service that keeps a list of the driver's current scenes, samples location on
 * a timer and uploads the samples in batches. Page events reach it as intents: listenDriverEvents
 * starts the service with an eventId, and onStartCommand passes it to handleNotification, which
 * edits driverLocations. Both list edits end in scheduleLocationTimer, which starts or retunes a
 * one-second Rx tick. The tick calls collectGpsData, which fills pendingGpsData, and
 * uploadPendingData, which drains that queue under the uploading flag. Separate intent actions
 * start and stop MediaRecorder recording for an order while it is in service.
 */
package com.garlevo.app.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.media.MediaRecorder
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleService
import com.garlevo.app.AppConstants
import com.garlevo.app.AppContext
import com.garlevo.app.extensions.JsonUtils
import com.garlevo.app.extensions.CountdownUtils.disposeQuietly
import com.garlevo.app.extensions.joinWithSeparator
import com.garlevo.app.extensions.observeOnIo
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.common.permission.PermissionHelper
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.service.driver.entity.DriverLocation
import com.garlevo.app.service.driver.entity.GpsData
import com.garlevo.app.service.location.LocationApi
import com.garlevo.app.service.location.LocationCache
import com.garlevo.app.service.voice.VoiceUploader
import com.garlevo.app.utility.location.AMapLocator
import com.garlevo.app.utility.location.LocationData
import com.garlevo.app.utility.location.LocationHelper
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.manager.lib.EventManager
import com.garlevo.app.utility.rx.ObserverSimple
import com.garlevo.app.utility.rx.SingleSimple
import com.tianmao.hlcd.R
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import java.util.LinkedHashMap
import java.util.Vector
import java.util.concurrent.TimeUnit

class ServiceCar : LifecycleService() {

    /**
     * Stays 0 until scheduleLocationTimer sets it to 3 or 5. onNext reads it on every tick, so
     * changing it retunes a timer that is already running.
     */
    private var locationIntervalSec = 0L  // 默认定位间隔时间(秒)
    /**
     * Set to 5 or 15 by scheduleLocationTimer and read on every tick, the same way as
     * locationIntervalSec.
     */
    private var uploadIntervalSec = 0L    // 默认上传间隔时间(秒)
    /**
     * A value that is non-null and not disposed means the tick is running. scheduleLocationTimer
     * checks this so it never starts a second timer.
     */
    private var timerDisposable: Disposable? = null
    private var uploadDisposable: Disposable? = null
    /**
     * Active scenes. An entry without an orderId is only added when the list is empty, and adding
     * an order entry drops such entries along with any entry for the same order.
     */
    private var driverLocations = ArrayList<DriverLocation>()
    /**
     * Vector, because collectGpsData adds to it from an IO callback while uploadPendingData takes
     * from it. A failed batch is appended back at the tail.
     */
    private val pendingGpsData = Vector<GpsData>()
    /**
     * Non-null only after a recorder has started successfully; stopRecording sets it back to null.
     */
    private var recorder: MediaRecorder? = null
    private var uploading = false

    override fun onCreate() {
        super.onCreate()
        // On O and later, a notification must name an existing channel. The startForeground call
        // in onStartCommand uses this channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                    NOTIFICATION_CHANNEL_ID_SERVICE, "实时服务",
                    NotificationManager.IMPORTANCE_MIN
            )
            manager.createNotificationChannel(channel)
            LoggerTool.d(TAG, "已经Service推至前台")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        LoggerTool.d(TAG, "onDestroy")
        // Frees the recorder and cancels the tick so neither outlives the service.
        stopRecording()
        stopLastTimer()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.getStringExtra("action")
        // A start without an action is a driver event, which is how listenDriverEvents builds its
        // intents.
        if (action.isNullOrEmpty()) {
            // 处理通知
            val eventId = intent?.getStringExtra("eventId")
            val orderId = intent?.getStringExtra("orderId")
            val orderScene = intent?.getStringExtra("orderScene")

            handleNotification(eventId, orderId, orderScene)
        } else {
            when (action) {
                "startRecord" -> {
                    val orderId = intent?.getStringExtra("orderId")
                    startRecording(orderId)
                }

                "stopRecord" -> {
                    stopRecording()
                }

                "logout" -> {
                    // Returns before startForeground, so logout never posts the foreground
                    // notification.
                    stopSelf()
                    return super.onStartCommand(intent, flags, startId)
                }
            }
        }

        // Posted for every other start, including unknown actions and unmatched event ids. A
        // service started with startForegroundService has to call startForeground.
        val notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID_SERVICE)
                .setContentText("为确保正常听单和服务，请保持前台运行。")
                .setContentTitle(AppConstants.appName + "运行提醒")
                .setSmallIcon(R.drawable.ic_launcher)
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .build()
        // Every start uses the same id, so repeated starts update one notification instead of
        // adding more.
        startForeground(81, notification)
        return super.onStartCommand(intent, flags, startId)
    }

    /**
     * 停止上次的定时任务
     */
    private fun stopLastTimer() {
        LoggerTool.d(TAG, "停止上次定时任务")
        // The field is kept after disposal; isDisposed then reports true, which
        // scheduleLocationTimer treats as no timer running.
        disposeQuietly(timerDisposable)
    }

    /**
     * 停止录音
     */
    private fun stopRecording() {
        LoggerTool.d(TAG, "停止录音")
        // stop can throw a RuntimeException, for example just after start. The failure is logged,
        // and reset and release still run so the recorder is freed.
        recorder?.let {
            try {
                it.stop()
            } catch (e: RuntimeException) {
                LoggerTool.e(TAG, "停止录音失败")
            }
            it.reset()
            it.release()
            recorder = null
        }
    }

    /**
     * 将未上传的数据执行上传，最后停止服务
     */
    private fun uploadRemainingAndStop() {
        // Cancelling the tick first means no new samples or timed uploads start. The queue is then
        // sent without the batch cap, and stopSelf runs from onComplete, which uploadPendingData
        // calls on every outcome. If an upload is already in progress, onComplete fires at once
        // and the queue is left unsent.
        LoggerTool.d(TAG, "将未上传的数据进行上传")

        // 停止上次定时任务
        stopLastTimer()

        // 执行上传
        uploadPendingData(false) {
            stopSelf()
        }
    }

    /**
     * 开始录音
     */
    private fun startRecording(orderId: String?) {
        // Recording needs three things: an order id, the user's travelRecordButton value equal to
        // "1", and RECORD_AUDIO permission. If any is missing, the method returns without a log.
        if (orderId.isNullOrEmpty()) return

        // 验证是否开启行程录音
        val data = CoreUserManager.getInstance().user?.toMap()?.get("travelRecordButton")
        // The map value may not be a String; anything that is not equal to "1", null included,
        // disables recording.
        if (data != "1") return

        // 验证录音权限
        if (!PermissionHelper.hasPermissions(this, "android.permission.RECORD_AUDIO")) return

        // Builds a new recorder on each call. Its callback restarts recording for the same order.
        // Any exception is logged and the recorder field is left as it was.
        try {
            // 录音器回调时重新开始本订单的录音
            val recorder = VoiceUploader.createRecorder { _, _, _ ->
                restartRecording(orderId)
            }
            recorder.setOutputFile(VoiceUploader.createRecordingPath(orderId))
            recorder.prepare()
            recorder.start()//开始录音
            LoggerTool.d(TAG, "开始录音成功")
            // Assigned only after start succeeds, so a failed setup never replaces the field.
            this.recorder = recorder
        } catch (e: Exception) {
            LoggerTool.e(TAG, "开始录音失败")
            e.printStackTrace()
        }
    }

    /**
     * 重新开始录音
     */
    private fun restartRecording(orderId: String?) {
        LoggerTool.d(TAG, "重新开始录音")

        // Stops and resets the current recorder. startRecording then builds a new one at the path
        // from createRecordingPath and overwrites the field.
        recorder?.let {
            it.stop()
            it.reset()
        }

        startRecording(orderId)
    }

    /**
     * 执行循环，开始上传任务
     */
    private fun scheduleLocationTimer() {
        // The intervals are recomputed before the empty check and before the running check. A live
        // timer therefore picks up the new values on its next tick.
        locationIntervalSec = computeLocationInterval()
        uploadIntervalSec = computeUploadInterval()
        if (driverLocations.isEmpty()) {
            LoggerTool.e(TAG, "当前场景列表为空，不需要上传坐标")
            return
        }

        // 已经开启定时任务，只更新间隔
        if (timerDisposable != null && !timerDisposable!!.isDisposed) {
            LoggerTool.d(TAG, "定时任务正在运行，直接修改定位间隔${locationIntervalSec}秒 上传间隔${uploadIntervalSec}秒")
            return
        }

        // Emits 0, 1, 2, … once per second, starting at once. With a type-5 scene (3s and 5s),
        // sampling runs at ticks 0, 3, 6, 9, 12, 15 and uploads at 5, 10, 15. Without one (5s and
        // 15s), sampling runs every 5 ticks and uploads at 15, 30, and so on.
        Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOnIo()
                .subscribe(object : ObserverSimple<Long>() {
                    override fun onSubscribe(d: Disposable) {
                        super.onSubscribe(d)
                        timerDisposable = d
                        LoggerTool.d(TAG, "开始新定时 定位间隔${locationIntervalSec}秒 上传间隔${uploadIntervalSec}秒")
                    }

                    override fun onNext(count: Long) {
                        // 定位
                        if (count % locationIntervalSec == 0L) {
                            collectGpsData()
                        }

                        // 上传
                        if (count > 0 && count % uploadIntervalSec == 0L) {
                            uploadPendingData()
                        }
                    }
                })
    }

    /**
     * 计算当前的定位时间间隔
     */
    private fun computeLocationInterval(): Long {
        // 是否有服务中的场景
        val isType5 = driverLocations.any { it.type == DRIVER_LOCATION_TYPE_5 }
        // Any scene with type "5" shortens sampling from 5s to 3s.
        return (if (isType5) 3 else 5).toLong()
    }

    /**
     * 计算当前的定位上传时间间隔
     */
    private fun computeUploadInterval(): Long {
        // 是否有服务中的场景
        val isType5 = driverLocations.any { it.type == DRIVER_LOCATION_TYPE_5 }
        // The same test shortens the upload interval from 15s to 5s.
        return (if (isType5) 5 else 15).toLong()
    }

    /**
     * 移除订单id所表示的场景
     */
    private fun removeLocationsForOrder(orderId: String?) {
        // A null or empty id leaves the list and the timer untouched.
        if (orderId.isNullOrEmpty()) return

        // 移除场景中相关订单id
        driverLocations.removeAll { it.orderId == orderId }

        // An emptied list gets a default entry through addDriverLocation, which also reschedules.
        // Otherwise the timer is retuned: removing the only type-5 entry moves the intervals from
        // 3/5 to 5/15.
        if (driverLocations.isEmpty()) {
            // 清空之后增加个出车状态
            LoggerTool.d(TAG, "场景为空，添加出车状态")
            val location = DriverLocation.createDefault()
            addDriverLocation(location)
        } else {
            scheduleLocationTimer()
        }
    }

    /**
     * 处理通知
     */
    private fun handleNotification(eventId: String?, orderId: String?, orderScene: String?) {
        // An unmatched or null eventId does nothing here, but onStartCommand still posts the
        // notification.
        when (eventId) {
            U_StartCar -> {
                LoggerTool.d(TAG, "接到通知：出车")

                // 添加出车状态
                val location = DriverLocation.createDefault()
                addDriverLocation(location)
            }

            U_EndCar -> {
                LoggerTool.d(TAG, "接到通知：收车")
                // Ending the shift flushes every queued sample and then stops the service.
                uploadRemainingAndStop()
            }

            U_ReceiveOrder -> {
                LoggerTool.d(TAG, "接到通知：接单。订单ID：$orderId")

                // 添加接单状态
                val location = DriverLocation.createWithCode1(orderId, orderScene)
                addDriverLocation(location)
            }

            U_Arrive -> {
                LoggerTool.d(TAG, "接到通知：就位。订单ID：$orderId")

                // 添加等待上车状态
                val location = DriverLocation.createWithCode4(orderId, orderScene)
                addDriverLocation(location)
            }

            // Only logs; the order's scene stays until an end-service or cancel event removes it.
            U_CompleteOrder -> {
                LoggerTool.d(TAG, "接到通知：完成订单。订单ID：$orderId")
            }

            U_StartService -> {
                LoggerTool.d(TAG, "接到通知：开始服务。订单ID：$orderId")

                // 添加订单状态
                val location = DriverLocation.createWithCode5(orderId, orderScene)
                // Replaces any earlier entry for the same order with the type-5 one, then starts
                // recording when the conditions in startRecording hold.
                addDriverLocation(location)

                // 开始录音
                startRecording(orderId)
            }

            // The recorder is stopped before uploadOrderRecordings runs, and the scene is removed
            // first so the timer drops back to slower intervals.
            U_EndService -> {
                LoggerTool.d(TAG, "接到通知：结束服务。订单ID：$orderId")

                // 移除场景
                removeLocationsForOrder(orderId)

                // 停止录音
                stopRecording()

                // 开始上传录音
                if (orderId != null) {// 开始上传录音
                    VoiceUploader.uploadOrderRecordings(orderId)
                }
            }

            U_CancelOrder -> {
                LoggerTool.d(TAG, "接到通知：取消订单。订单ID：$orderId")

                // 移除场景中订单id
                removeLocationsForOrder(orderId)
            }


        }
    }

    /**
     * 新增状态
     */
    private fun addDriverLocation(location: DriverLocation?) {
        if (location == null) return
        LoggerTool.d(TAG, "新增状态" + location)
        // Example: [] plus a no-order entry gives [D]. Order A received gives [A1], and A arriving
        // gives [A4]. Order B then gives [A4, B1], and a later no-order entry is ignored.
        if (location.orderId.isNullOrEmpty()) {
            // 说明是无订单状态，即出车状态，后面可以直接进行替换
            // 当前已存在预约单or实时单，则不需要加出车状态
            if (driverLocations.isNotEmpty()) {
                LoggerTool.d(TAG, "当前已存在预约单or实时单，不需要添加出车状态")
            } else {
                // 场景为空，添加出车状态
                driverLocations.add(location)
            }
        } else {
            // 已有场景中先去除无订单的出车状态及相同订单id的
            driverLocations.removeAll { it.orderId.isNullOrEmpty() || it.orderId == location.orderId }
            driverLocations.add(location)
        }

        // 执行定时上传坐标任务
        scheduleLocationTimer()
    }

    /**
     * 执行定位采集
     */
    private fun collectGpsData() {
        // Built on IO threads. fetchLocation emits once through the cache path, the permission
        // path or the listener.
        Single
                .create<LocationData> { emitter -> fetchLocation(emitter) }
                .subscribeOnIo()
                .observeOnIo()
                .subscribe(object : SingleSimple<LocationData>() {
                    override fun onSuccess(location: LocationData) {
                        super.onSuccess(location)
                        try {
                            // Stamps the time of the callback, overriding whatever time the
                            // location already had, including a cached one.
                            location.time = System.currentTimeMillis()
                            // 根据场景合并成GpsData存入待上传队列
                            val driverLocationMap: MutableMap<String, ArrayList<DriverLocation>> = LinkedHashMap()
                            driverLocations.forEach { driverLocation ->
                                val key = joinWithSeparator(driverLocation.type, driverLocation.orderScene, "-")
                                driverLocationMap.getOrPut(key) { ArrayList() }.add(driverLocation)
                            }

                            driverLocationMap.forEach { (key, driverLocationList) ->
                                pendingGpsData.add(GpsData.buildFromLocations(driverLocationList, key, location))
                            }
                            LoggerTool.d(TAG, "位置条目生成成功")
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LoggerTool.d(TAG, "位置条目生成失败")
                        }
                    }
                })
    }

    /**
     * 执行定位操作
     */
    private fun fetchLocation(emitter: SingleEmitter<LocationData>) {
        // 验证缓存
        val location = LocationCache.getInstance().consumeLocation()
        // A cached location from LocationCache is consumed before a new fix is requested.
        if (location != null) {
            emitter.onSuccess(location)
            return
        }

        // 权限验证
        if (!LocationHelper.checkLocationPermission()) {
            // Without permission, a LocationData carrying only error 12 is emitted, so a GpsData
            // entry is still queued for that tick.
            val data = LocationData()
            data.error = 12
            emitter.onSuccess(data)
            return
        }

        // 发起定位
        LocationHelper.addLocationListener(object : AMapLocator.LocationCallback {
            override fun onLocationSuccess(location: LocationData) {
                location.source = 101
                emitter.onSuccess(location)
            }

            override fun onLocationError(location: LocationData) {
                location.source = 101
                emitter.onSuccess(location)
            }

        })

    }

    /**
     * 执行上传逻辑
     */
    private fun uploadPendingData(limitBatch: Boolean = true, onComplete: (() -> Unit)? = null) {
        // This flag keeps uploads from overlapping. Every path that sets it also clears it: empty
        // queue, JSON failure, error and success. Every path also runs onComplete.
        if (uploading) {
            LoggerTool.e(TAG, "上次上传任务未结束")
            onComplete?.invoke()
            return
        }
        uploading = true
        if (pendingGpsData.size == 0) {
            LoggerTool.e(TAG, "待上传的数据为空")
            uploading = false
            onComplete?.invoke()
            return
        }
        // Timed uploads send at most 50; uploadRemainingAndStop passes false to send everything.
        // Example: with 120 queued, a timed upload sends 50 and leaves 70.
        val nums = if (limitBatch) Math.min(pendingGpsData.size, MAX_UPLOAD_GPS_DATA_SIZE) else pendingGpsData.size
        // Takes from the head and removes these records before the request, so samples added
        // during the request are not part of this batch.
        val records = pendingGpsData.take(nums)
        pendingGpsData.removeAll(records.toSet())
        LoggerTool.d(TAG, "待上传${records.size}项 剩余${pendingGpsData.size}项")
        // 数据转json
        val gpsDataJson = JsonUtils.toJsonString(records)
        if (gpsDataJson.isNullOrEmpty()) {
            LoggerTool.e(TAG, "待上传的数据转json失败")
            uploading = false
            onComplete?.invoke()
            return
        }

        // On error, the batch goes back at the tail, after samples queued in the meantime. The
        // flag is cleared and onComplete runs.
        LocationApi
                .uploadGpsData(gpsDataJson)
                .doOnSubscribe { d: Disposable -> uploadDisposable = d }
                .doOnError { throwable: Throwable ->
                    LoggerTool.e(TAG, "上传失败，重新加入待上传 " + throwable.message)
                    pendingGpsData.addAll(records)
                    LoggerTool.e(TAG, "剩余${pendingGpsData.size}项")
                    uploading = false
                    onComplete?.invoke()
                }
                .subscribe(object : SingleSimple<Entity<Empty>>() {
                    // Success clears the flag, so the next tick can upload again.
                    override fun onSuccess(t: Entity<Empty>) {
                        super.onSuccess(t)
                        uploading = false
                        LoggerTool.d(TAG, "上传位置信息成功")

                        onComplete?.invoke()

                    }

                })


    }

    companion object {
        private const val TAG = "ServiceCar"
        private const val NOTIFICATION_CHANNEL_ID_SERVICE = "NOTIFICATION_CHANNEL_ID_SERVICE"
        /**
         * Compared against DriverLocation.type to choose the shorter intervals.
         */
        private const val DRIVER_LOCATION_TYPE_5 = "5"
        /**
         * Caps a timed upload batch.
         */
        private const val MAX_UPLOAD_GPS_DATA_SIZE = 50

        /**
         * These ids are the EventManager event names and also the eventId extras that
         * handleNotification matches.
         */
        private const val U_StartCar = "weex-driver-location-start-car"
        private const val U_EndCar = "weex-driver-location-end-car"
        private const val U_ReceiveOrder = "weex-driver-location-receiver-order"
        private const val U_Arrive = "weex-driver-location-arrive"
        private const val U_CompleteOrder = "weex-driver-location-complete-order"
        private const val U_StartService = "weex-driver-location-start-service"
        private const val U_EndService = "weex-driver-location-end-service"
        private const val U_CancelOrder = "weex-driver-location-cancel-order"

        /**
         * 页面发出的司机位置事件转给服务
         */
        @JvmStatic
        fun listenDriverEvents() = listOf(U_StartCar, U_EndCar, U_ReceiveOrder, U_Arrive, U_CompleteOrder, U_StartService,
                U_EndService, U_CancelOrder).forEach { id ->
            EventManager.getInstance().register(id) { _, p ->
                val app = AppContext.getApplication()
                // Each of the eight events starts the service with its id. orderId and orderScene
                // come from p via toString, and they are null when p or the key is absent.
                ContextCompat.startForegroundService(app, Intent(app, ServiceCar::class.java).putExtra("eventId", id)
                        .putExtra("orderId", p?.get("orderId")?.toString()).putExtra("orderScene", p?.get("orderScene")?.toString()))
            }
        }
    }

}
