package com.garlevo.app.media

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.graphics.Bitmap
import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garlevo.app.business.photo.PhotoPreviewActivity
import com.garlevo.app.business.test.AppInfoActivity
import com.garlevo.app.crypto.Base64Encoder
import com.garlevo.app.jrpc.bridge.NativeMethodHandler
import com.garlevo.app.net.BackendRule
import com.garlevo.app.testing.lastSnack
import com.garlevo.app.testing.waitFor
import com.garlevo.app.util.MediaUtil
import com.tianmao.hlcd.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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

    private fun preview(vararg urls: String): PhotoPreviewActivity {
        val host = Robolectric.buildActivity(AppInfoActivity::class.java).setup().get()
        NativeMethodHandler(host).handle("previewImage", mapOf("urls" to urls.toList(), "current" to urls[1]), null)
        return Robolectric.buildActivity(PhotoPreviewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private fun PhotoPreviewActivity.save(): String {
        shadowOf(app).latestPopupWindow?.dismiss()
        findViewById<View>(R.id.iv_download).performClick()
        waitFor("save message") { lastSnack()?.let { shadowOf(app).latestPopupWindow.isShowing } == true }
        return lastSnack()!!
    }

    @Test
    fun previewSwipeAndSaveToGallery() {
        val jpeg = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
        rule.backend.putStatic("/img/a.jpg", jpeg)
        val a = rule.backend.url() + "/img/a.jpg"
        val page = preview(a, rule.backend.url() + "/img/b.gif")
        val pager = page.viewPager
        assertEquals(2, pager.adapter!!.count)
        assertEquals(1, pager.currentItem)
        assertEquals("2/2", page.findViewById<TextView>(R.id.ltAddDot).text.toString())
        idle()
        val gif = pager.findViewById<ImageView>(R.id.iv_gif_image)
        assertEquals(View.VISIBLE, gif.visibility)
        waitFor("placeholder") { gif.drawable != null }

        pager.currentItem = 0
        idle()
        assertEquals("1/2", page.findViewById<TextView>(R.id.ltAddDot).text.toString())
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        assertEquals("图片保存成功", page.save())
        val saved = File(MediaUtil.getDcimPath(), Base64Encoder.md5(a) + ".jpg")
        assertArrayEquals(jpeg, saved.readBytes())
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == Intent.ACTION_MEDIA_SCANNER_SCAN_FILE && it.data!!.path == saved.path })
        assertEquals("图片已经保存到相册", page.save())
    }

    @Test
    fun failedDownloadSaysSo() {
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        val page = preview(rule.backend.url() + "/img/a.jpg", rule.backend.url() + "/img/missing.jpg")
        assertEquals("图片下载失败", page.save())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.iv_download).visibility)
        assertTrue(!File(MediaUtil.getDcimPath(), Base64Encoder.md5(rule.backend.url() + "/img/missing.jpg") + ".jpg").exists())
    }

    @Test
    fun galleryPathFollowsStorageAndPermission() {
        assertEquals(app.filesDir.absolutePath + "/DCIM/", MediaUtil.getDcimPath())
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        assertEquals(app.getExternalFilesDir(Environment.DIRECTORY_DCIM)!!.absolutePath + "/", MediaUtil.getDcimPath())
        shadowOf(app).grantPermissions(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)
        assertEquals("${Environment.getExternalStorageDirectory()}/${app.packageName}/DCIM/", MediaUtil.getDcimPath())
    }
}
