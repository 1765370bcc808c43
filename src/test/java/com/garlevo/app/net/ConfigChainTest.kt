/*
 * Exercises the config chain. VersionConfigManager fetches versionconfig.json, which lists module
 * versions, and CommonConfigManager then fetches its own file when a newer version is listed,
 * caching the JSON in SharedPrefs under its name. The tests cover a successful update, keeping the
 * cached version when the newer file cannot be fetched, and the about page built from the personal
 * config.
 */
package com.garlevo.app.net

import android.app.Application
import android.view.ViewGroup
import android.widget.TextView
import com.garlevo.app.business.AboutActivity
import com.garlevo.app.configure.AbstractConfigManager
import com.garlevo.app.configure.CommonConfigManager
import com.garlevo.app.configure.PersonalConfigManager
import com.garlevo.app.configure.VersionConfigManager
import com.garlevo.app.storage2.SharedPrefs
import com.garlevo.app.testing.waitFor
import com.tianmao.hlcd.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ConfigChainTest {
    @get:Rule
    val rule = BackendRule()

    /**
     * Builds a version file in which both the overall code and the CommonConfigManager entry carry
     * the given version.
     */
    private fun versionConfig(commonVersion: Int) = """{"versionCode":$commonVersion,"versionName":"x","items":[
        {"moduleName":"${CommonConfigManager::class.java.name}","versionCode":$commonVersion,"versionName":"x"}]}"""

    @Test
    fun fetchesNewerConfigAndKeepsCacheWhenServerFails() {
        rule.backend.putConfig("versionconfig.json", versionConfig(7))
        rule.backend.putConfig("config.json", """{"versionCode":7,"versionName":"7.0"}""")
        assertTrue(VersionConfigManager.getInstance().update())
        val common = CommonConfigManager.getInstance()
        common.update()
        assertEquals(7, common.versionCode)
        assertTrue(SharedPrefs.getString2(AbstractConfigManager.SP_CONFIG, common.name)!!.contains("\"versionCode\":7"))

        // a newer version is announced but its file fails: the cached version 7 stays
        rule.backend.putConfig("versionconfig.json", versionConfig(8))
        // Null content makes the common config file unavailable for the next update.
        rule.backend.putStatic("/config/config.json", null)
        assertTrue(VersionConfigManager.getInstance().update())
        // update() returns false when the fetch fails, and versionCode and versionName keep their
        // version 7 values.
        assertFalse(common.update())
        assertEquals(7, common.versionCode)
        assertEquals("7.0", common.versionName)
    }

    @Test
    fun aboutPageShowsServerItems() {
        assertTrue(VersionConfigManager.getInstance().update())
        // Waits for the personal config to reach version 2 before building the page, since the
        // items asserted below come from it.
        waitFor("personal config") { PersonalConfigManager.getInstance().versionCode == 2 }
        val items = Robolectric.buildActivity(AboutActivity::class.java).setup().get().findViewById<ViewGroup>(R.id.layContainer)
        assertEquals(listOf("司机服务协议", "隐私政策", "联系客服", "电池优化白名单"),
            (0 until items.childCount).map { items.getChildAt(it).findViewById<TextView>(R.id.txt_main_title).text.toString() })
    }
}
