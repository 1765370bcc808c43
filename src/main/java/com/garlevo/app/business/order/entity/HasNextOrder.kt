/*
 * Next-order check result, parcelable and kept, stored as a string.
 */
package com.garlevo.app.business.order.entity

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.parcelize.Parcelize

@Keep
@Parcelize
data class HasNextOrder(var existNext: String?) : Parcelable
