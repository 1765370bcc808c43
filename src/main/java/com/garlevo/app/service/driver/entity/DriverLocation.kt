/*
 * Parcelable record pairing a location type code with an optional order id and order scene, where
 * Gson reads the scene from the order_scene key; companion factories fix the type to "0", "1", "4"
 * or "5".
 */
package com.garlevo.app.service.driver.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class DriverLocation(
    var type: String?,
    var orderId: String?,
    @SerializedName("order_scene")
    var orderScene: String?
):Parcelable{
    companion object {
        fun createDefault(): DriverLocation {
            return DriverLocation("0", null, null)
        }
        fun createWithCode5(orderId: String?, orderScene: String?): DriverLocation {
            return DriverLocation("5", orderId, orderScene)
        }
        fun createWithCode1(orderId: String?, orderScene: String?): DriverLocation {
            return DriverLocation("1", orderId, orderScene)
        }
        fun createWithCode4(orderId: String?, orderScene: String?): DriverLocation {
            return DriverLocation("4", orderId, orderScene)
        }
    }
}
