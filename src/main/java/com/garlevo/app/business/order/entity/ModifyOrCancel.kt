/*
 * Parcelable service-time change record in which only serviceTime must be given and the other
 * fields default to null.
 */
package com.garlevo.app.business.order.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class ModifyOrCancel(
    val serviceTime: String?,
    val serviceTypeDes: String? = null,
    val modifyServiceTime: String? = null,
    val startPosition: String? = null,
    val endPosition: String? = null
) : Parcelable
