/*
 * Fetches driver GPS positions from the server and uploads the driver's own GPS data, both as
 * RxJava streams. getDriverLocations wraps one HTTP request in a Single that does nothing until
 * subscribed. On subscribe it parses the body into a DriverLocationOrder and then fans the list
 * out as single items on the main thread. uploadGpsData hands the JSON string to ApiClient and
 * only sets the subscribe scheduler.
 */
package com.garlevo.app.service.location

import com.garlevo.app.AppConstants
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.init.network.HttpClientHolder
import com.garlevo.app.init.network.callback.ResponseCallback
import com.garlevo.app.init.network.model.HttpResponse
import com.garlevo.app.service.driver.entity.DriverLocation
import com.garlevo.app.service.driver.entity.DriverLocationOrder
import com.garlevo.app.extensions.JsonUtils
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.subscribeOnIo
import io.reactivex.Observable
import io.reactivex.Single

object LocationApi {

    @JvmStatic
    fun getDriverLocations(): Observable<DriverLocation> {
        val o = Single.create<List<DriverLocation>> { emitter ->
            // /ordernew/gps/query
            val url = AppConstants.serverUrl + "/ordernew/gps/query"
            // Inside apply, hashCode() is the request's own, so each request gets a distinct tag
            // under the same path prefix.
            val httpRequest = HttpClientHolder.createRequest(url).apply {
                tag = "/ordernew/gps/query:" + hashCode()
            }
            httpRequest.execute(object : ResponseCallback {
                override fun onResponse(httpResponse: HttpResponse<String>) {
                    val driverLocationOrder =
                        JsonUtils.parseJson(httpResponse.body, DriverLocationOrder::class.java)
                    val data = driverLocationOrder?.data
                    // A body that fails to parse or has no data list ends the stream with an error
                    // rather than an empty result.
                    if (data != null) {
                        emitter.onSuccess(data)
                    } else {
                        emitter.onError(NullPointerException("无数据"))
                    }
                }

                override fun parseCache(cache: ByteArray): String {
                    return ""
                }
            })
        }.subscribeOnIo()
            .flatMapObservable { Observable.fromIterable(it) }
            .observeOnMain()
        return o
    }

    /**
     * Unlike getDriverLocations there is no observeOnMain here, so callers must switch threads
     * themselves before touching views.
     */
    @JvmStatic
    fun uploadGpsData(gpsDataJson: String): Single<Entity<Empty>> {
        // /ordernew/driver/gps/upload
        return ApiClient
            .fetchEntity2(
                "/ordernew/driver/gps/upload", Empty::class.java,
                mapOf("gps_data" to gpsDataJson)
            )
            .subscribeOnIo()
    }
}
