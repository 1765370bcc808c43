package com.garlevo.app

import com.tianmao.hlcd.R

object AppConstants {
    /**
     * Read once, on first access of AppConstants, so AppContext.setApplication must already have
     * run.
     */
    @JvmField
    val appName: String =
        AppContext.getContext().resources.getString(R.string.app_name_cn)

    val serverUrl: String = "http://staging.example/driver"
}
