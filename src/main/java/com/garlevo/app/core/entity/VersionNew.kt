/*
 * Version-update data whose JSON field names are mapped through Gson and which is passed between
 * components as a Parcelable.
 */
package com.garlevo.app.core.entity

import android.os.Parcelable
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import kotlin.jvm.JvmField

@Keep
@Parcelize
data class VersionNew(
    @SerializedName("ver")
    @JvmField
    var versionName: String? = "",
    @JvmField
    var url: String? = "",
    @SerializedName("des")
    @JvmField
    var desc: String? = "",
    @JvmField
    var isForce: Boolean = false,
    @JvmField
    var versionCode: Int = 0,
    @JvmField
    var times: Long = 999999
) : Parcelable {
    /**
     * Requires non-empty versionName, url and desc and a positive versionCode; isForce and times
     * are not checked.
     */
    fun isValid(): Boolean {
        return (!versionName.isNullOrEmpty()
                && !url.isNullOrEmpty()
                && !desc.isNullOrEmpty()
                && versionCode > 0)
    }
}
