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

    /** Event id: the user's config was refreshed (CoreUserManager posts it, SafeButton listens). */
    const val code = "user_config_refreshed"

    /** The system property garlevo.server.url overrides it (launcher, tests). */
    val serverUrl: String
        get() = System.getProperty("garlevo.server.url", "http://staging.example/driver")
}
