/*
 * Drives the photo preview page end to end under Robolectric. Each test opens the page through the
 * previewImage bridge call on a host activity, then inspects the pager, the page counter and
 * images loaded from the local backend that BackendRule serves. Saving clicks the download button
 * and waits until both a snackbar message and a popup window show before reading the message.
 * Saved files are looked up under MediaUtil.getDcimPath(), named by the MD5 of the picture URL.
 * The last test pins how that path changes with external storage state and storage permissions.
 */
package com.garlevo.app.media

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garlevo.app.activity.AppInitializer
import com.garlevo.app.business.photo.PhotoPreviewActivity
import com.garlevo.app.business.test.AppInfoActivity
import com.garlevo.app.crypto.Base64Encoder
import com.garlevo.app.jrpc.bridge.NativeMethodHandler
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.lastSnack
import com.garlevo.app.testing.waitFor
import com.garlevo.app.util.MediaUtil
import com.previewlibrary.ZoomMediaLoader
import com.previewlibrary.view.BasePhotoFragment
import com.tianmao.hlcd.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import java.io.ByteArrayOutputStream
import java.io.File

/** The JS bridge's previewImage opens the pages; the save button downloads the current one into the gallery. */
@RunWith(RobolectricTestRunner::class)
class PhotoPreviewTest {
    @get:Rule
    val rule = BackendRule()
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Before
    fun init() {
        ZoomMediaLoader.getInstance().init(null) // as a new process starts
        AppInitializer.initDeferredUI(app)
    }

    /**
     * Opens the preview the way the app does. The bridge handler on a host activity gets
     * previewImage with all URLs and urls[1] as the current one, and the intent it starts builds
     * the preview activity. At least two URLs are needed, since urls[1] is read.
     */
    private fun preview(vararg urls: String): PhotoPreviewActivity {
        val host = Robolectric.buildActivity(AppInfoActivity::class.java).setup().get()
        NativeMethodHandler(host).handle("previewImage", mapOf("urls" to urls.toList(), "current" to urls[1]), null)
        return Robolectric.buildActivity(PhotoPreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun PhotoPreviewActivity.save(): String {
        // Dismisses any popup left from an earlier save, so the wait below passes only on the
        // popup this click raises and not on a stale one still showing.
        shadowOf(app).latestPopupWindow?.dismiss()
        findViewById<View>(R.id.iv_download).performClick()
        // Passes only once a snack message exists and the latest popup window is showing; that
        // message is what the caller compares.
        waitFor("save message") { lastSnack()?.let { shadowOf(app).latestPopupWindow.isShowing } == true }
        return lastSnack()!!
    }

    @Test
    fun previewSwipeAndSaveToGallery() {
        // The encoded bytes are kept so the saved file can be compared with them byte for byte
        // later.
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        rule.backend.putStatic("/img/a.jpg", jpeg)
        val a = rule.backend.url() + "/img/a.jpg"
        val page = preview(a, rule.backend.url() + "/img/b.gif")
        val pager = page.viewPager
        // Two URLs give two pages, and making urls[1] current selects item 1, which the counter
        // shows as index plus one over count: 2/2.
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals("2/2", page.findViewById<TextView>(R.id.ltAddDot).text.toString())
        idle()
        // The GIF page uses the iv_gif_image view; the test only waits for some drawable to appear
        // there.
        val gif = pager.findViewById<ImageView>(R.id.iv_gif_image)
        assertEquals(View.VISIBLE, gif.visibility)
        waitFor("placeholder") { gif.drawable != null }

        // Switching to page 0 updates the counter to 1/2 and makes the JPEG page the one that gets
        // saved.
        pager.currentItem = 0
        idle()
        assertEquals("1/2", page.findViewById<TextView>(R.id.ltAddDot).text.toString())
        // Storage permissions are granted before the first save, so the save and the path computed
        // below see the same permission state.
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        assertEquals("图片保存成功", page.save())
        // The name is the MD5 of the full URL plus .jpg, so a repeat save of the same URL targets
        // the same file; the final save returns a different message from the first.
        val saved = File(MediaUtil.getDcimPath(), Base64Encoder.md5(a) + ".jpg")
        assertArrayEquals(jpeg, saved.readBytes())
        // Saving also broadcasts a media scan request whose data path is exactly the saved file.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data!!.path == saved.path })
        assertEquals("图片已经保存到相册", page.save())
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun pngPageShowsItsPicture() {
        // A 6x4 bitmap filled red. NATIVE graphics mode makes the decoded bitmap hold real pixels,
        // so the centre pixel (3, 2) can be checked.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
        rule.backend.putStatic("/img/c.png", png)
        val page = preview(rule.backend.url() + "/img/b.gif", rule.backend.url() + "/img/c.png")
        // The PNG is the current page here. Its fragment is picked by URL suffix rather than by
        // position, and single() fails if the pages do not hold exactly one PNG URL.
        val shown = page.supportFragmentManager.fragments.map { it as BasePhotoFragment }
            .single { it.beanViewInfo.url.endsWith(".png") }.requireView().findViewById<ImageView>(R.id.photoView)
        waitFor("picture") { shown.drawable != null }
        val picture = (shown.drawable as BitmapDrawable).bitmap
        assertEquals(Color.RED, picture.getPixel(picture.width / 2, picture.height / 2))
    }

    @Test
    fun failedDownloadSaysSo() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        // The current page is missing.jpg, which this test never puts on the backend. Saving it
        // reports a failure, the download button stays visible and no file exists under its MD5
        // name.
        val page = preview(rule.backend.url() + "/img/a.jpg", rule.backend.url() + "/img/missing.jpg")
        assertEquals("图片下载失败", page.save())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_download).visibility)
        assertTrue(!File(MediaUtil.getDcimPath(), Base64Encoder.md5(rule.backend.url() + "/img/missing.jpg") + ".jpg").exists())
    }

    @Test
    fun galleryPathFollowsStorageAndPermission() {
        // With storage unmounted the gallery path is filesDir/DCIM/; once storage is mounted it is
        // the app's external DCIM dir; with both storage permissions it is a folder named by
        // package under the external storage root. Each form ends in a slash.
        assertEquals(app.filesDir.absolutePath + "/DCIM/", MediaUtil.getDcimPath())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.absolutePath + "/", MediaUtil.getDcimPath())
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        assertEquals("${Environment.getExternalStorageDirectory()}/${app.packageName}/DCIM/", MediaUtil.getDcimPath())
    }
}
