/*
 * Parcelable holding nullable departNotice and orderStatus strings, both mutable after
 * construction.
 */
package com.garlevo.app.business.order.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class OrderDetails(
        var departNotice: String?,
        var orderStatus: String?) : Parcelable
