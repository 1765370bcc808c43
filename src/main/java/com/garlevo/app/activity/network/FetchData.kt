/*
 * Top-level shortcut that hands the path, form values and files straight to ApiClient.fetchData
 * and returns its Single unchanged.
 */
package com.garlevo.app.activity.network

import android.os.Parcelable
import com.garlevo.app.init.network.ApiClient
import io.reactivex.Single
import java.io.File

fun <T : Parcelable> fetchData(path: String, cls: Class<T>, args: Map<String, String> = emptyMap(),
                               extra: Map<String, File?> = emptyMap()): Single<T> =
    ApiClient.fetchData(path, cls, args, extra)
