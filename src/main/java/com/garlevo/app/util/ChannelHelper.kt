/*
 * Reads the app's distribution channel through the Walle channel reader and falls back to a
 * caller-given default.
 */
package com.garlevo.app.util

import android.content.Context
import com.garlevo.app.AppContext
import com.garlevo.app.utility.log.LoggerTool
import com.meituan.android.walle.WalleChannelReader

object ChannelHelper {
    @JvmStatic
    fun getChannel(): String {
        return getChannelOrDefault(AppContext.getContext(), "AMarket")
    }

    @JvmStatic
    fun getChannelOrDefault(context: Context, defaultChannel: String): String {
        val channel = WalleChannelReader.getChannel(context)
        // A null channel and an empty channel both return the default, so callers never get null.
        if (channel.isNullOrEmpty()) {
            LoggerTool.d("读取默认渠道信息：$defaultChannel")
            return defaultChannel
        }
        LoggerTool.d("从美团Walle中读取到渠道信息：$channel")
        return channel
    }
}
