/*
 * Builds the login and account requests as RxJava Singles through ApiClient, each passed through
 * subscribeOnIo before it is returned. fetchData calls emit the typed payload, while fetchEntity2
 * calls emit it wrapped in Entity. Several methods check a nullable argument first and return
 * Single.error with a NullPointerException, so no request is built. loadFaceAuthUser also writes
 * into the session user held by CoreUserManager.
 */
package com.garlevo.app.business.account.login

import com.garlevo.app.business.account.entity.Captcha
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.account.entity.UserConfig
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.crypto.Codec

import io.reactivex.Single

object LoginApi {
    @JvmStatic
    fun createCaptcha(phone: String?): Single<Captcha> {
        // A null or empty phone fails at once. Otherwise the spread array becomes a one-entry map
        // holding only phone.
        if (phone.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("电话为空")
            )
        }
        val createCaptcha: Single<Captcha> =
            ApiClient.fetchData(
                "/captcha/create",
                Captcha::class.java,
                mapOf(*arrayOf<Pair<String, String>>(Pair<String, String>("phone", phone)))
            )
        return createCaptcha.subscribeOnIo()
    }

    @JvmStatic
    fun sendSmsCode(phone: String?): Single<Entity<Empty>> {
        // This is the same guard as createCaptcha, so "" and null both end here.
        if (phone.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("电话为空")
            )
        }
        val sendSmsCode: Single<Entity<Empty>> =
            ApiClient.fetchEntity2(
                "/send/code",
                Empty::class.java,
                mapOf(*arrayOf<Pair<String, String>>(Pair<String, String>("phone", phone)))
            )
        return sendSmsCode.subscribeOnIo()
    }

    @JvmStatic
    fun verifySmsCode(phone: String, code: String): Single<Entity<Empty>> {
        val fetchEntity2: Single<Entity<Empty>> =
            ApiClient.fetchEntity2(
                "/verify/code", Empty::class.java, mapOf(
                    Pair("phone", phone),
                    Pair("code", code)
                )
            )
        return fetchEntity2.subscribeOnIo()
    }

    @JvmStatic
    fun loginWithPhoneCode(phone: String, code: String): Single<Entity<User>> {
        val fetchEntity2: Single<Entity<User>> =
            ApiClient.fetchEntity2(
                "/phone/login", User::class.java, mapOf(
                    Pair("phone", phone),
                    Pair("code", code)
                )
            )
        return fetchEntity2.subscribeOnIo()
    }

    @JvmStatic
    fun loginWithPassword(account: String?, password: String?): Single<User> {
        // Account and password both go through Codec.aesEncrypt with the same key before being sent;
        // the SMS-code calls send their values as given.
        val fetchData: Single<User> = ApiClient.fetchData(
            "/account/login", User::class.java, mapOf(
                Pair<String, String>("account", Codec.aesEncrypt(account, "YOUR_CODEC_KEY")),
                Pair<String, String>(
                    "password",
                    Codec.aesEncrypt(password, "YOUR_CODEC_KEY")
                )
            )
        )
        return fetchData.subscribeOnIo()
    }

    @JvmStatic
    fun verifyCaptcha(token: String?, angle: String): Single<Entity<Empty>> {
        // Only the token is checked; angle goes into the request even when empty.
        if (token.isNullOrEmpty()) {
            return Single.error(
                NullPointerException("token为空")
            )
        }
        val fetchEntity2: Single<Entity<Empty>> =
            ApiClient.fetchEntity2(
                "/captcha/verify", Empty::class.java, mapOf(
                    Pair("captcha_token", token),
                    Pair("angle", angle)
                )
            )
        return fetchEntity2.subscribeOnIo()
    }

    @JvmStatic
    fun changePassword(phone: String, password: String, code: String, useTypeTwo: Boolean): Single<User> {
        val fetchData: Single<User> = ApiClient.fetchData(
            "/change/password", User::class.java, mapOf(
                Pair("phone", phone),
                Pair("code", code),
                Pair("type", if (useTypeTwo) "2" else "1"),
                Pair("password", password)
            )
        )
        return fetchData.subscribeOnIo()
    }

    @JvmStatic
    fun logout(): Single<Entity<Empty>> {
        val fetchEntity2: Single<Entity<Empty>> =
            ApiClient.fetchEntity2("/logout", Empty::class.java)
        return fetchEntity2.subscribeOnIo()
    }

    @JvmStatic
    fun loadFaceAuthUser(): Single<User> {
        val fetchData: Single<UserConfig> = ApiClient.fetchData(
            "/online/query/face/auth/config",
            UserConfig::class.java
        )
        // The fetched config itself is not emitted. Its travelRecordButton is written onto the
        // session user in place, and that user is emitted; with no user held the Single fails.
        return fetchData.subscribeOnIo().map{userConfig: UserConfig ->
            val user: User? = CoreUserManager.getInstance().user
            // The safe call skips the write when no user is held, and the elvis below then turns
            // that case into an error.
            user?.travelRecordButton = userConfig.travelRecordButton
            // A throw inside map makes the Single fail with this NullPointerException instead of
            // emitting.
            user ?: throw NullPointerException("用户为空")
        }
    }
}
