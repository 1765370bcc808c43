/*
 * Persists how many times the update prompt was shown for each update version and when it was last
 * shown, in the "versioninfo" preferences. Each key is the versionCode followed by a fixed suffix,
 * e.g. "20SP_FIELD_NAME_SHOW_COUNT" for code 20, so every new version starts with its own
 * counters. Both getters return 0 when nothing is stored.
 */
package com.garlevo.app.utility.version

import com.garlevo.app.core.entity.VersionNew
import com.garlevo.app.storage2.SharedPrefs

object VersionPrefs {


    @JvmStatic
    fun setLastShowTime(versionNew: VersionNew, time: Long) {
        SharedPrefs.putLong2("versioninfo", versionNew.versionCode.toString() + "SP_FIELD_NAME_DIALOG_LAST_SHOW_TIME", time)
    }

    @JvmStatic
    fun setShowCount(versionNew: VersionNew, count: Long) {
        SharedPrefs.putLong2("versioninfo", versionNew.versionCode.toString() + "SP_FIELD_NAME_SHOW_COUNT", count)
    }

    @JvmStatic
    fun getLastShowTime(versionNew: VersionNew): Long {
        return  SharedPrefs.getLong2(
            "versioninfo",
            versionNew.versionCode.toString() + "SP_FIELD_NAME_DIALOG_LAST_SHOW_TIME",
            0
        )
    }

    /**
     * 根据每个新版本来记录当前版本是否展示过提示框，
     * 不能使用一个字段去判断
     *
     * @param newVersion
     * @return number
     */
    @JvmStatic
    fun getShowCount(newVersion: VersionNew): Long {
        return  SharedPrefs.getLong2(
            "versioninfo",
            newVersion.versionCode.toString() + "SP_FIELD_NAME_SHOW_COUNT",
            0
        )
    }
}
