/*
 * Holds one order's route endpoints, addresses and contact fields as a Parcelable, so it can be
 * passed between Android components. Coordinates are stored as nullable doubles and only turned
 * into AMap point types when asked. A pair counts as missing when either value is null or exactly
 * 0.0.
 */
package com.garlevo.app.business.order.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.amap.api.maps.model.LatLng
import com.amap.api.services.core.LatLonPoint
import com.google.gson.annotations.Expose
import kotlinx.parcelize.Parcelize

@Parcelize
@Keep
data class RouteDetails(
    var orderCarpoolId: String?, // 子单id
    var orderId: String?,
    var orderStatus: String?,
    var orderScene: String?,
    var serviceTimeStr: String?,
    var serviceTimeOrigin: String?,
    var startPosition: String?, // 起点
    var endPosition: String?, // 终点
    var phone: String?,
    var realPhoneLastFour: String?,
    var startLongitude: Double?,
    var startLatitude: Double?,
    var endLongitude: Double?,
    var endLatitude: Double?,
    val passengerOrderType: String?,
    val customPhone: String?,
    @Expose var retainTime: Int = 0
) : Parcelable {
    /**
     * True only when both endpoints give non-null points and orderId has text; for example,
     * startLatitude 0.0 makes it false even with a valid orderId.
     */
    fun isNotEmpty(): Boolean {
        return latLngStart() != null && latLngEnd() != null && !orderId.isNullOrEmpty()
    }

    /**
     * Zero tells Parcelable that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * A zero on either axis is treated as unset, so a real point on the equator also yields null.
     */
    fun latLngEnd(): LatLng? {
        return when {
            (endLatitude != null && endLongitude != null) && (endLatitude != 0.0 && endLongitude != 0.0) -> LatLng(
                endLatitude!!,
                endLongitude!!
            )

            else -> null
        }
    }

    /**
     * Uses the same null-or-zero rule as latLngEnd, applied to the start fields.
     */
    fun latLngStart(): LatLng? {
        return when {
            (startLatitude != null && startLongitude != null) && (startLatitude != 0.0 && startLongitude != 0.0) -> LatLng(
                startLatitude!!,
                startLongitude!!
            )

            else -> null
        }
    }

    /**
     * Uses the same rule as latLngEnd, but builds the search-services point type instead of the
     * map type.
     */
    fun latLonPointEnd(): LatLonPoint? {
        return when {
            (endLatitude != null && endLongitude != null) && (endLatitude != 0.0 && endLongitude != 0.0) -> LatLonPoint(
                endLatitude!!,
                endLongitude!!
            )

            else -> null
        }
    }

    fun latLonPointStart(): LatLonPoint? {
        return when {
            (startLatitude != null && startLongitude != null) && (startLatitude != 0.0 && startLongitude != 0.0) -> LatLonPoint(
                startLatitude!!,
                startLongitude!!
            )

            else -> null
        }
    }
}
