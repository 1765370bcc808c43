package com.garlevo.app.business.account.login

import com.garlevo.app.business.account.entity.Captcha
import com.garlevo.app.business.account.entity.User
import com.garlevo.app.business.account.entity.UserConfig
import com.garlevo.app.core.entity.Empty
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.util.extensions.subscribeOnIo
import com.garlevo.app.init.network.ApiClient
import com.garlevo.app.user.session.CoreUserManager
import com.garlevo.app.util.crypto.Codec

import f.a.r

object LoginApi {
    @JvmStatic
    fun createCaptcha(phone: String?): r<Captcha> {
        // A null or empty phone returns before any request is built, so no network call is made;
        // the check also lets phone be used as a non-null String below.
        if (phone.isNullOrEmpty()) {
            return r.a(
                NullPointerException("电话为空")
            )
        }
        val createCaptcha: r<Captcha> =
            ApiClient.fetchData(
                "/captcha/create",
                Captcha::class.java,
                mapOf(*arrayOf<Pair<String, String>>(Pair<String, String>("phone", phone)))
            )
        return createCaptcha.subscribeOnIo()
    }

    @JvmStatic
    fun sendSmsCode(phone: String?): r<Entity<Empty>> {
        // Same guard as createCaptcha: no request is sent for a null or empty phone.
        if (phone.isNullOrEmpty()) {
            return r.a(
                NullPointerException("电话为空")
            )
        }
        val sendSmsCode: r<Entity<Empty>> =
            ApiClient.fetchEntity2(
                "/send/code",
                Empty::class.java,
                mapOf(*arrayOf<Pair<String, String>>(Pair<String, String>("phone", phone)))
            )
        return sendSmsCode.subscribeOnIo()
    }

    @JvmStatic
    fun verifySmsCode(phone: String, code: String): r<Entity<Empty>> {
        // There is no guard here: empty phone or code strings are sent to the server as they are.
        val fetchEntity2: r<Entity<Empty>> =
            ApiClient.fetchEntity2(
                "/verify/code", Empty::class.java, mapOf(
                    Pair("phone", phone),
                    Pair("code", code)
                )
            )
        return fetchEntity2.subscribeOnIo()
    }

    @JvmStatic
    fun loginWithPhoneCode(phone: String, code: String): r<Entity<User>> {
        val fetchEntity2: r<Entity<User>> =
            ApiClient.fetchEntity2(
                "/phone/login", User::class.java, mapOf(
                    Pair("phone", phone),
                    Pair("code", code)
                )
            )
        return fetchEntity2.subscribeOnIo()
    }

    @JvmStatic
    fun loginWithPassword(account: String?, password: String?): r<User> {
        // Account and password both go through Codec.encrypt with the same key before being sent;
        // the SMS-code calls send their values as given.
        val fetchData: r<User> = ApiClient.fetchData(
            "/account/login", User::class.java, mapOf(
                Pair<String, String>("account", Codec.encrypt(account, "YOUR_CODEC_KEY")),
                Pair<String, String>(
                    "password",
                    Codec.encrypt(password, "YOUR_CODEC_KEY")
                )
            )
        )
        return fetchData.subscribeOnIo()
    }

    @JvmStatic
    fun verifyCaptcha(token: String?, angle: String): r<Entity<Empty>> {
        // A null or empty captcha token returns before the request; angle is sent unchecked.
        if (token.isNullOrEmpty()) {
            return r.a(
                NullPointerException("token为空")
            )
        }
        val fetchEntity2: r<Entity<Empty>> =
            ApiClient.fetchEntity2(
                "/captcha/verify", Empty::class.java, mapOf(
                    Pair("captcha_token", token),
                    Pair("angle", angle)
                )
            )
        return fetchEntity2.subscribeOnIo()
    }

    @JvmStatic
    fun changePassword(phone: String, password: String, code: String, useTypeTwo: Boolean): r<User> {
        val fetchData: r<User> = ApiClient.fetchData(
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
    fun logout(): r<Entity<Empty>> {
        val fetchEntity2: r<Entity<Empty>> =
            ApiClient.fetchEntity2("/logout", Empty::class.java)
        return fetchEntity2.subscribeOnIo()
    }

    @JvmStatic
    fun loadFaceAuthUser(): r<User?> {
        val fetchData: r<UserConfig> = ApiClient.fetchData(
            "/online/query/face/auth/config",
            UserConfig::class.java
        )
        // The fetched config itself is not emitted. Its travelRecordButton is written onto the
        // session user in place, and that user is emitted, or null when no user is held.
        return fetchData.subscribeOnIo().c{userConfig: UserConfig ->
            val user: User? = CoreUserManager.getInstance().user
            user?.travelRecordButton = userConfig.travelRecordButton
            user
        }
    }
}
