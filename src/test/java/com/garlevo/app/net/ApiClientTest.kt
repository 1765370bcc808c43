/*
 * Checks ApiClient against the local backend from BackendRule: the envelope's code and desc,
 * unwrapping data into entities, and how failures become EntityException. login() goes through the
 * SMS code flow and stores the user in CoreUserManager, which later calls need for authorised
 * endpoints such as order detail and upload. Calls return RxJava Singles, resolved with the await
 * helpers from BackendRule.kt.
 */
package com.garlevo.app.net

import android.app.Application
import com.garlevo.app.activity.network.fetchData
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.order.entity.OrderDetails
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.FileInfo
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.init.network.EntityException
import com.garlevo.app.user.session.CoreUserManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ApiClientTest {
    @get:Rule
    val rule = BackendRule()

    private val phone = "13800000001"

    /**
     * Requests a code, reads the code the backend recorded for the phone, logs in with it and
     * stores the user, so later requests carry its token.
     */
    private fun login(): User {
        ApiClient.fetchEntity2("/send/code", Empty::class.java, mapOf("phone" to phone)).await()
        val user = ApiClient.fetchData("/phone/login", User::class.java,
            mapOf("phone" to phone, "code" to rule.backend.lastSmsCode(phone))).await()
        CoreUserManager.getInstance().setUser(user)
        return user
    }

    @Test
    fun successGivesEnvelopeAndData() {
        val entity = ApiClient.fetchEntity2("/send/code", Empty::class.java, mapOf("phone" to phone)).await()
        // fetchEntity2 returns the whole envelope, with 100200 for success here, while fetchData
        // returns only the typed data.
        assertEquals(100200, entity.code)
        assertEquals("成功", entity.desc)
        val user = login()
        assertEquals("driver01", user.account)
        assertFalse(user.token.isNullOrEmpty())
        // the stored user's token goes out as the Authorization header
        val details = ApiClient.fetchData("/order/detail", OrderDetails::class.java, mapOf("order_id" to "O2001")).await()
        assertEquals("2", details.orderStatus)
    }

    @Test
    fun failedEnvelopeBecomesEntityException() {
        val e = ApiClient.fetchData("/account/login", User::class.java,
            mapOf("account" to "driver01", "password" to "wrong")).awaitError() as EntityException
        assertEquals(100400, e.entity?.code)
        assertEquals("账号或密码错误", e.message)
        // Two more code requests for the same phone succeed, and the third is refused with 105402,
        // which the exception carries on its entity.
        repeat(2) { ApiClient.fetchEntity2("/send/code", Empty::class.java, mapOf("phone" to phone)).await() }
        val captcha = ApiClient.fetchEntity2("/send/code", Empty::class.java, mapOf("phone" to phone)).awaitError() as EntityException
        assertEquals(105402, captcha.entity?.code)
    }

    @Test
    fun networkFailureIsMinusOne() {
        // Nothing listens on port 1 of the local host, so the connection fails; ApiClient maps
        // that to code -1 with its network error message. BackendRule.after clears the property.
        System.setProperty("garlevo.server.url", "http://127.0.0.1:1/driver")
        val e = ApiClient.fetchData("/account/login", User::class.java).awaitError() as EntityException
        assertEquals(-1, e.entity?.code)
        assertEquals("网络错误", e.message)
    }

    @Test
    fun multipartUploadReachesServer() {
        login()
        // The bytes include zero, -1, CR and LF, so the check shows the multipart body reaches the
        // server unchanged.
        val file = File.createTempFile("face", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 0, -1, 13, 10)) }
        // Upload takes two steps: initialize returns a file token and id, then putobject sends the
        // file under that token and must return the same id.
        val pre = fetchData("/oss/upload/initialize", FileInfo::class.java,
            args = mapOf("name" to file.name, "size" to file.length().toString()))
            .await()
        val put = fetchData("/oss/upload/putobject", FileInfo::class.java,
            args = mapOf("file_token" to pre.fileToken!!), extra = mapOf("file" to file)).await()
        assertEquals(pre.fileId, put.fileId)
        assertArrayEquals(file.readBytes(), rule.backend.uploadedFile(put.fileId))
        assertTrue(put.largeUrl!!.startsWith(rule.backend.url()))
    }
}
