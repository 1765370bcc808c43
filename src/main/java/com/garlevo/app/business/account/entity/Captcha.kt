package com.garlevo.app.business.account.entity

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.parcelize.Parcelize

/**
 * @param captchaToken 凭证
 * @param img 网络图片
 */
@Keep
@Parcelize
data class Captcha(val captchaToken: String?, val img: String?) : Parcelable
