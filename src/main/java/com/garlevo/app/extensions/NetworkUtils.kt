/*
 * Reports connectivity from the active network info; a missing service or no active network counts
 * as disconnected.
 */
package com.garlevo.app.extensions

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

fun Context.getConnectivityManager(): ConnectivityManager? = getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager

fun Context.isNetworkConnected(): Boolean {
    val manager = getConnectivityManager()
    val info = manager?.activeNetworkInfo
    return info != null && info.isConnected && info.state == NetworkInfo.State.CONNECTED
}
