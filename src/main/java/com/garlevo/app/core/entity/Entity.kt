/*
 * Wrapper with a status code defaulting to 1, desc read from JSON "message", and a Parcelable data
 * payload; @Keep guards it against shrinking.
 */
package com.garlevo.app.core.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
@Keep
data class Entity<T : Parcelable>(
    var code: Int = 1,
    @SerializedName(value = "message")
    var desc: String? = null,
    var data: T? = null
) : Parcelable
