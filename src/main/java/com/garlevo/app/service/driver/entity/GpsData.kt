/*
 * Parcelable GPS report that stores every reading as a string. buildFromLocations merges a
 * DriverLocation list, a combined "type-scene" key and one LocationData fix into a single report:
 * order ids are comma-joined, the key is split into type and order_scene, and the readings are
 * copied through string templates.
 */
package com.garlevo.app.service.driver.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.garlevo.app.utility.location.LocationData
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class GpsData(

    var order_ids: String?, // 当前订单号，多个用逗号隔开
    var type: String?, // 司机 gps 位置类型
    var map_type: String?, // 地图类型
    var longitude: String?, // 经度
    var latitude: String?, // 纬度
    var speed: String?, // 速度
    var bearing: String?, // 方向角
    var accuracy: String?, // 精确度
    var altitude: String?, // 海拔高度
    var error: String?, // 错误码
    var source: String?, // gps 定位返回类型
    var upload_time: Long = 0, // 位置上报时间
    var order_scene: String? // 订单场景

) : Parcelable {
    companion object {
        /**
         * Ids join in list order, so an empty list gives an empty string and a null orderId
         * appears as the text "null"; map_type is fixed at "1". For example, key "5-2" gives type
         * "5" and scene "2".
         */
        fun buildFromLocations(
            list: List<DriverLocation>,
            key: String,
            locationData: LocationData
        ): GpsData {
            return GpsData(
                order_ids = list.map { it.orderId }.joinToString(","),
                type = extractFirstPart(key),
                map_type = "1",
                longitude = "${locationData.longitude}",
                latitude = "${locationData.latitude}",
                speed = "${locationData.speed}",
                bearing = "${locationData.bearing}",
                accuracy = "${locationData.accuracy}",
                altitude = "${locationData.altitude}",
                error = "${locationData.error}",
                source = "${locationData.source}",
                upload_time = locationData.time,
                order_scene = extractSecondPart(key)
            )
        }

        /**
         * split always returns at least one element, so index 0 never throws; "5" yields "5".
         */
        private fun extractFirstPart(combinedKey: String): String {
            return combinedKey.split("-")[0]
        }
        /**
         * Only the second segment is kept, so "5-2-9" gives "2"; a key without "-" gives null.
         */
        private fun extractSecondPart(combinedKey: String): String? {
            var result: String? = null
            val parts = combinedKey.split("-")
            if (parts.size > 1) {
                result = parts[1]
            }
            return result
        }
    }
}
