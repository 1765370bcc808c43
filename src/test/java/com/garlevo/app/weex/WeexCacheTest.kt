/*
 * Robolectric tests of the Weex module cache. serve puts a module index and zip on the backend and
 * has the cache read the index off the main thread. placeVerified writes an unpacked module and
 * records it with saveModule, and stored reads the record back through a new WeexLocalCacheSource.
 * The served zip fails the signature check in fetchModule, so it is kept but neither unpacked nor
 * recorded, while a placed module opens in CommonWeexActivity and a newer record replaces an older
 * one.
 */
package com.garlevo.app.weex

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.garlevo.app.AppContext
import com.garlevo.app.activity.AppInitializer
import com.garlevo.app.jrpc.page.weex.CommonWeexActivity
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.waitFor
import com.garlevo.app.utility.router.Router
import com.garlevo.app.weex.cache.ModuleRepository
import com.garlevo.app.weex.cache.WeexCacheManager
import com.garlevo.app.weex.cache.WeexLocalCacheSource
import com.garlevo.app.weex.cache.WeexModule
import com.google.gson.Gson
import com.tianmao.hlcd.R
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

@RunWith(RobolectricTestRunner::class)
class WeexCacheTest {
    @get:Rule
    val rule = BackendRule()
    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var cache: WeexCacheManager
    private val pagesConfig = """{"pages":{"home":{"entry":"index.js","config":{"naviBarHidden":"1"}}}}"""

    @Before
    fun init() {
        AppInitializer.initDeferredUI(app)
        cache = AppContext.getDefaultWeexCache()
    }

    private fun zipUrl(m: String) = "${rule.backend.url()}/weex/$m.zip"

    private fun moduleJson(m: String, version: String) = """{"module_name":"$m","clientversion":"1.0-2.0","platform":"android",
        "version":"$version","bundleurl":"${zipUrl(m)}","filemd5":"c2lnbmF0dXJl","force":"0"}"""

    /** Serves the module index and the module's zip (unsigned: the stand-in has no key), then has the cache fetch the index. */
    private fun serve(m: String, version: String) {
        rule.backend.putStatic("/weex/modules.json", """{"modules":[${moduleJson(m, version)}]}""".toByteArray())
        // Both entries sit under a folder named after the module, the layout placeVerified writes
        // directly.
        rule.backend.putStatic("/weex/$m.zip", ByteArrayOutputStream().also { bytes ->
            ZipOutputStream(bytes).use { z ->
                z.putNextEntry(ZipEntry("$m/pages_config.json")); z.write(pagesConfig.toByteArray())
                z.putNextEntry(ZipEntry("$m/index.js")); z.write("// page".toByteArray())
            }
        }.toByteArray())
        (cache.localSource as ModuleRepository).setSourceUrl("${rule.backend.url()}/weex/modules.json")
        // refresh runs on another thread through offMain, and the test waits for it.
        offMain { cache.refresh() }
    }

    private fun <T> offMain(work: () -> T): T {
        var result: Result<T>? = null
        // The thread is awaited for at most 20 seconds; runCatching carries a thrown exception
        // back, so getOrThrow rethrows it here.
        Thread { result = runCatching(work) }.apply { start(); join(20000) }
        // If the thread is still running after the wait, result is null and the double-bang
        // throws.
        return result!!.getOrThrow()
    }

    /** What a verified download leaves: the module unpacked in its store and recorded through the cache. */
    private fun placeVerified(m: String, version: String): WeexModule {
        // The module lands in files/weex/m/m, beside the downloaded zip in files/weex/m.
        File(app.filesDir, "weex/$m/$m").apply { mkdirs() }.let {
            File(it, "pages_config.json").writeText(pagesConfig)
            File(it, "index.js").writeText("// page $version")
        }
        // The record is built from the same JSON the index serves, with the pages from pagesConfig
        // under the entry home.
        return Gson().fromJson(moduleJson(m, version), WeexModule::class.java).also {
            it.updateFromJson(JSONObject(pagesConfig), "home")
            cache.saveModule(it)
        }
    }

    /**
     * A new source, not the cache's own, so it shows what was saved.
     */
    private fun stored(m: String) = WeexLocalCacheSource().apply { removeModules("tianmao.db") }.fetchModule(m, "")

    @Test
    fun indexAndZipAreFetchedButTheSignatureCheckRefusesTheZip() {
        serve("m1", "1.0.0")
        // getModules returns a map by name that holds the index's version.
        assertEquals("1.0.0", offMain { cache.getModules("m1") }!!["m1"]!!.version)
        assertNull(offMain { cache.fetchModule("m1", "home") })
        val store = File(app.filesDir, "weex/m1")
        // The zip is saved in the module folder under a file named by the encoded URL.
        assertTrue("zip not downloaded", File(store, Uri.encode(zipUrl("m1"))).length() > 0)
        // The refused zip is not unpacked.
        assertFalse(File(store, "m1/pages_config.json").exists())
        assertNull(stored("m1"))
    }

    @Test
    fun verifiedModuleIsRecordedAndItsEntryOpens() {
        serve("m2", "1.0.0")
        placeVerified("m2", "1.0.0")
        val back = stored("m2")!!
        assertEquals("1.0.0", back.version)
        assertEquals(zipUrl("m2"), back.bundleUrl)
        // Page config values are kept: naviBarHidden is "1" here.
        assertEquals("1", back.pages["home"]!!.config!!["naviBarHidden"])
        assertTrue(back.getBundleFile("home")!!.readText().startsWith("// page"))
        // opened by module and entry
        val intent: Intent = Router.intentOfWeexUrl("https://m.alpha.example/w?product_module=m2&hlo_path=home")
        val a = Robolectric.buildActivity(CommonWeexActivity::class.java, intent).setup().get()
        val container = a.findViewById<ViewGroup>(R.id.wx_container)
        waitFor("render") { container.childCount > 0 }
        // The rendered text names the placed bundle, so the page loads the recorded module's file.
        assertTrue((container.getChildAt(0) as TextView).text.contains("weex/m2/m2/index.js"))
        // naviBarHidden "1" hides the native bar.
        assertEquals(View.GONE, a.findViewById<View>(R.id.native_bar).visibility)
    }

    @Test
    fun newerVersionReplacesTheOlderAndARefusedUpdateKeepsIt() {
        serve("m3", "1.0.9")
        placeVerified("m3", "1.0.0")
        var notified: Any? = null
        cache.addObserver { _, arg -> notified = arg }
        val newer = placeVerified("m3", "1.0.1")
        // The observer gets the saved module object itself.
        assertEquals(newer, notified)
        assertEquals("1.0.1", stored("m3")!!.version)
        // the index offers 1.0.9, its zip is refused: the recorded 1.0.1 stays in use
        assertTrue(offMain { cache.getModules("m3"); cache.needsRemoteUpdate("m3", "home") })
        assertEquals("1.0.1", offMain { cache.fetchModule("m3", "home") }!!.version)
    }
}
