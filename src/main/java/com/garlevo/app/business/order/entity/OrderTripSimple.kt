/*
 * Same fields as OrderTrip minus the route list, though modifyOrCancel has no SerializedName
 * mapping here.
 */
package com.garlevo.app.business.order.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class OrderTripSimple(
    val modifyOrCancel: ModifyOrCancel?,
    val unconfirmed: String?
) : Parcelable
