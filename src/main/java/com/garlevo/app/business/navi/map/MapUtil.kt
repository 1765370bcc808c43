/*
 * Wraps AMap calls for a navigation map. It fits the camera to points, swaps start and end
 * markers, draws a textured route line, runs a driving route search inside an RxJava Single, and
 * streams the user's location as an Observable. It also formats durations and distances with
 * Chinese units and styles them character by character. The caller owns each marker and polyline:
 * it passes the old one in and keeps the one returned, so repeated calls replace map objects
 * instead of stacking them.
 */
package com.garlevo.app.business.navi.map

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.text.SpannableString
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan

import com.amap.api.maps.AMap
import com.amap.api.maps.CameraUpdateFactory
import com.amap.api.maps.model.BitmapDescriptorFactory
import com.amap.api.maps.model.LatLng
import com.amap.api.maps.model.LatLngBounds
import com.amap.api.maps.model.Marker
import com.amap.api.maps.model.MarkerOptions
import com.amap.api.maps.model.MyLocationStyle
import com.amap.api.maps.model.Polyline
import com.amap.api.maps.model.PolylineOptions
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.route.RouteSearch
import com.garlevo.app.business.navi.entry.AMapRouteResult
import com.garlevo.app.util.TypeUtils
import com.garlevo.app.extensions.NumberUtils
import com.garlevo.app.extensions.ioToMainThread
import com.garlevo.app.extensions.subscribeOnMain
import com.garlevo.app.utility.location.LocationData
import com.garlevo.app.utility.log.LoggerTool
import com.tianmao.hlcd.R

import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe

object MapUtil {

    @JvmStatic
    fun fitCameraToPoints(aMap: AMap, needAnimate: Boolean, padding: Int, verticalPadding: Int, vararg pointList: LatLng) {
        val boundsBuilder = LatLngBounds.Builder()
        for (point in pointList) {
            boundsBuilder.include(point)
        }
        // The horizontal padding goes to the left and right edges, and verticalPadding goes to the
        // top and bottom.
        val cameraUpdate = CameraUpdateFactory
            .newLatLngBoundsRect(boundsBuilder.build(), padding, padding, verticalPadding, verticalPadding)
        if (needAnimate) {
            aMap.animateCamera(cameraUpdate)
        } else {
            aMap.moveCamera(cameraUpdate)
        }
    }


    @JvmStatic
    fun addStartMarker(aMap: AMap, old: Marker?, depPoint: LatLng): Marker? {
        return replaceMarker(aMap, old, depPoint, R.drawable.car_map_start_point)
    }

    @JvmStatic
    fun addEndMarker(aMap: AMap, old: Marker?, arrPoint: LatLng): Marker? {
        return replaceMarker(aMap, old, arrPoint, R.drawable.car_map_end_point)
    }

    @JvmStatic
    private fun replaceMarker(
        map: AMap,
        old: Marker?,
        newPoint: LatLng,
        iconResId: Int
    ): Marker? {
        // Removing first means a start or end marker is never drawn twice. A null old marker just
        // adds a new one.
        removeMarker(old)
        return addMarkerToMap(map, newPoint, iconResId)
    }

    @JvmStatic
    private fun addMarkerToMap(map: AMap, point: LatLng, iconRes: Int): Marker? {
        LoggerTool.d("MapUtil", "addMarkerToMap :$point")
        // The anchor puts the geographic point at the icon's horizontal centre, 70% of the way
        // down its height.
        return map.addMarker(
            MarkerOptions().anchor(0.5f, 0.7f).draggable(true).position(point)
                .icon(BitmapDescriptorFactory.fromResource(iconRes))
        )
    }

    @JvmStatic
    fun removeMarkers(markers: List<Marker>?) {
        // A null or empty list does nothing.
        if (markers.isNullOrEmpty()) {
            return
        }
        for (marker in markers) {
            removeMarker(marker)
        }
    }

    @JvmStatic
    fun removeMarker(marker: Marker?) {
        marker?.let {
            // A marker that is already removed is skipped, so calling this twice on one marker
            // removes it only once.
            if (!it.isRemoved) {
                it.remove()
            }
        }
    }

    @JvmStatic
    fun searchDriveRoute(
        context: Context,
        startPoint: LatLonPoint,
        endPoint: LatLonPoint
    ): Single<AMapRouteResult> {
        // Nothing is searched until subscription, and each subscription runs a new search.
        val observable = Single.create<AMapRouteResult>(
            SingleOnSubscribe<AMapRouteResult> {
                queryDriveRoute(context, startPoint, endPoint, it)
            })
        return observable.ioToMainThread()
    }

    private fun queryDriveRoute(
        context: Context,
        startPoint: LatLonPoint,
        endPoint: LatLonPoint,
        emitter: SingleEmitter<AMapRouteResult>
    ) {
        val routeSearch = RouteSearch(context)
        val fromAndTo = RouteSearch.FromAndTo(startPoint, endPoint)
        // No via points, avoid areas or avoid road are given, so only the start and end shape the
        // route.
        val driveRouteQuery = RouteSearch.DriveRouteQuery(
            fromAndTo,
            12, null, null, ""
        )

        // calculateDriveRoute is the SDK's synchronous search, so this blocks the subscribing
        // thread. An exception thrown here escapes the subscribe lambda, and Single.create
        // delivers it as onError.
        val driveRouteResult = routeSearch.calculateDriveRoute(driveRouteQuery)
        emitter.onSuccess(AMapRouteResult(driveRouteResult))
    }

    @JvmStatic
    fun drawPolyline(aMap: AMap, old: Polyline?, points: List<LatLng>?): Polyline? {
        // With null or empty points, the previous polyline comes back unchanged, which may be
        // null.
        if (points.isNullOrEmpty()) {
            return old
        }
        var polyline = old
        // An existing line only gets new points; the width and texture set when it was created
        // stay as they are.
        if (polyline != null) {
            polyline!!.points = points //reuse polyline
        } else {
            polyline = aMap.addPolyline(PolylineOptions()
                .lineJoinType(PolylineOptions.LineJoinType.LineJoinRound)
                .addAll(points)
                .width(60f)
                .setCustomTexture(BitmapDescriptorFactory.fromResource(R.drawable.map_alr)))
        }
        return polyline
    }

    @JvmStatic
    fun removePolyline(polyline: Polyline?) {
        polyline?.remove()
    }

    @JvmStatic
    fun observeMyLocation(aMap: AMap): Observable<LocationData> {
        val myLocationStyle = MyLocationStyle()
        myLocationStyle.myLocationType(5)
        myLocationStyle.showMyLocation(true)
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory
            .fromResource(R.drawable.map_location_icon))
        // Making the stroke and fill fully transparent hides the accuracy circle, so only the icon
        // shows.
        myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0))
        myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0))
        aMap.myLocationStyle = myLocationStyle
        // The location layer is switched on here, before any subscriber exists. Fixes only reach
        // the emitter once a subscription installs the change listener.
        aMap.isMyLocationEnabled = true
        val observable = Observable.create<LocationData>(
            ObservableOnSubscribe<LocationData> { emitter ->
                startLocationListener(aMap, emitter)
            })
        return observable.subscribeOnMain()
    }

    private fun startLocationListener(map: AMap, emitter: ObservableEmitter<LocationData>) {
        map.setOnMyLocationChangeListener {
            emitLocation(emitter, it)
        }
    }

    private fun emitLocation(emitterRef: ObservableEmitter<LocationData>, location: Location?) {
        val loatData = LocationData(location)
        // Fixes that fail isValid are dropped silently, so subscribers never see them.
        if (loatData.isValid()) {
            emitterRef.onNext(loatData)
        }
    }


    @JvmStatic
    fun moveCameraToLocation(map: AMap?, needAnimate: Boolean, data: LocationData?) {
        // A null map, null data or invalid data leaves the camera where it is.
        if (map == null || data == null || !data.isValid()) {
            return
        }
        if (needAnimate) {
            map.animateCamera(CameraUpdateFactory.newLatLng(this.toLatLng(data)))
        } else {
            map.moveCamera(CameraUpdateFactory.newLatLng(this.toLatLng(data)))
        }
    }


    @JvmStatic
    fun toLatLonPoint(locationData: LocationData): LatLonPoint {
        return LatLonPoint(locationData.latitude, locationData.longitude)
    }

    @JvmStatic
    fun toLatLng(locationData: LocationData): LatLng {
        return LatLng(locationData.latitude, locationData.longitude)
    }

    @JvmStatic
    fun formatDuration(sec: Int): String {
        // Only values strictly above 3600 get hours: 3725 gives "1 小时 2 分钟". Exactly 3600 falls
        // through and gives "60 分钟".
        val time = if (sec > 3600) {
            val hour = sec / 3600 //小时
            val min = sec % 3600 / 60
            "$hour 小时 $min 分钟"
        } else {
            // Minutes are truncated, so 150 seconds gives 2. Anything under 60 seconds is raised
            // to "1 分钟".
            val min = sec / 60
            if (min < 1) {
                1.toString() + " 分钟"
            } else {
                min.toString() + " 分钟"
            }
        }
        return time
    }


    @JvmStatic
    fun formatDistance(mtr: Int): String {
        if (mtr == 0) return "0 米"
        // Anything below 1000, negative values included, is shown in metres.
        if (mtr < 1000) return "$mtr 米"
        // For example, 1500 becomes 1.5, which is then formatted by TypeUtils.formatDecimal with 1
        // before the kilometre unit is added.
        val distance = mtr.toDouble() / 1000.0
        return TypeUtils.formatDecimal(1, distance) + " 公里"
    }

    @JvmStatic
    fun buildStyledText(
        str: String,
        alphaNumSize: Int,
        alphaNumColor: Int,
        chsSize: Int,
        chsColor: Int
    ): SpannableString {

        val stylesText = SpannableString(str)
        // For an empty string end is -1, so the loop never runs and the text comes back unstyled.
        val end = str.length - 1
        // Spans are set one character at a time. For "12.5 公里", the four characters "12.5" get the
        // numeric style, while the space and both Chinese characters get the other style.
        for (i in 0..end) {
            val next = i + 1
            val char = str[i]
            if (char == '-' || char == '.' || char in '0'..'9') {
                // Sizes pass through NumberUtils.toIntScaled before AbsoluteSizeSpan, which takes
                // pixels when no dip flag is given.
                stylesText.setSpan(
                    AbsoluteSizeSpan(NumberUtils.toIntScaled(alphaNumSize)),
                    i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // Only digits, '-' and '.' are made bold; all other characters keep their normal
                // weight.
                stylesText.setSpan(
                    StyleSpan(Typeface.BOLD), i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                stylesText.setSpan(
                    ForegroundColorSpan(alphaNumColor), i, next,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            } else {
                stylesText.setSpan(
                    AbsoluteSizeSpan(NumberUtils.toIntScaled(chsSize)),
                    i, next, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                stylesText.setSpan(
                    ForegroundColorSpan(chsColor), i, next,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
        return stylesText
    }
}
