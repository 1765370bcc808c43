/*
 * Gson reads JSON fileId, name, path, thumbPath and fileToken into fileId, fileName, largeUrl,
 * thumbUrl and fileToken; filePath has no SerializedName, so its own name is used. @JvmField makes
 * all six plain public fields to Java.
 */
package com.garlevo.app.core.entity

import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize

@Parcelize
data class FileInfo(
    @SerializedName("fileId")
    @JvmField
    var fileId: String?,
    @SerializedName("name")
    @JvmField
    var fileName: String?,
    @SerializedName("path")
    @JvmField
    var largeUrl: String?,
    @SerializedName("thumbPath")
    @JvmField
    var thumbUrl: String?,
    @SerializedName("fileToken")
    @JvmField
    var fileToken: String?,
    @Expose
    @JvmField
    var filePath: String?
) : Parcelable
