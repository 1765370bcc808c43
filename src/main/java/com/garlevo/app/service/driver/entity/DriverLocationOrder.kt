/*
 * Parcelable response wrapper holding a code, a message and a DriverLocation list; every field
 * defaults to null.
 */
package com.garlevo.app.service.driver.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class DriverLocationOrder(
    var code: String? = null,
    var message: String? = null,
    var data: List<DriverLocation>? = null
) : Parcelable
