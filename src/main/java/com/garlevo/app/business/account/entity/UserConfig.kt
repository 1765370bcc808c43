package com.garlevo.app.business.account.entity

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.parcelize.Parcelize

/**
 * @param travelRecordButton 行程记录按钮
 */
@Parcelize
data class UserConfig(
    @SerializedName("travelRecordButton")
    val travelRecordButton: String? = null
) : Parcelable
