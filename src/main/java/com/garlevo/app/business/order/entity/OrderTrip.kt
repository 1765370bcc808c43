/*
 * Read-only parcelable trip holding nullable route details, a ModifyOrCancel and an unconfirmed
 * string.
 */
package com.garlevo.app.business.order.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class OrderTrip(
        val orderInfoDtoList: List<RouteDetails>?,
        @SerializedName("orderModifyConfirmationInfo")
        val modifyOrCancel: ModifyOrCancel?,
        val unconfirmed: String?
) : Parcelable
