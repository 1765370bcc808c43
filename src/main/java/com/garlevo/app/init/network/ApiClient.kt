package com.garlevo.app.init.network

import android.os.Parcelable
import com.garlevo.app.AppConstants
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.core.entity.EntityTypes
import com.garlevo.app.crypto.AuthEncoder
import com.garlevo.app.init.network.callback.ApiCallback
import com.garlevo.app.init.network.request.base.HttpRequest
import com.garlevo.app.user.session.CoreUserManager
import com.google.gson.Gson
import com.google.gson.JsonParseException
import io.reactivex.Single
import java.io.File
import java.io.IOException

/**
 * Server API: form POSTs (multipart with files) to AppConstants.serverUrl + path, answered with
 * the envelope {"code","message","data"}. The Singles run on the subscribing thread.
 */
object ApiClient {
    const val SUCCESS = 100200
    private val gson = Gson()

    @JvmStatic
    fun <T : Parcelable> fetchEntity2(path: String, cls: Class<T>, params: Map<String, String> = emptyMap(),
                                      files: Map<String, File?> = emptyMap()): Single<Entity<T>> =
        Single.fromCallable {
            val entity = try {
                val text = HttpClientHolder.newRequest(AppConstants.serverUrl + path, "POST", params, files).execute().string()
                gson.fromJson<Entity<T>>(text, EntityTypes.entityParameterizedType(cls))
            } catch (e: IOException) {
                null
            } catch (e: JsonParseException) {
                null
            } ?: throw EntityException(Entity<T>(code = -1, desc = "网络错误"))
            if (entity.code != SUCCESS) {
                AuthErrorHandler.handleAuthError(entity.code)
                throw EntityException(entity)
            }
            entity
        }

    /** Emits the envelope's data; a success without data fails with the envelope. */
    @JvmStatic
    fun <T : Parcelable> fetchData(path: String, cls: Class<T>, args: Map<String, String> = emptyMap(),
                                   extra: Map<String, File?> = emptyMap()): Single<T> =
        fetchEntity2(path, cls, args, extra).map { it.data ?: throw EntityException(it) }

    /** JS-bridge request; a url without scheme is a path under the server. */
    @JvmStatic
    fun request(url: String?, method: String?, params: Map<String, Any?>?, cb: ApiCallback): HttpRequest<*, *> {
        val path = url.orEmpty()
        val full = if (path.startsWith("http")) path else AppConstants.serverUrl + path
        return HttpClientHolder.newRequest(full, method ?: "POST", params, null).also { it.execute(cb) }
    }

    /** "Basic <encoded token>" for the server's own urls while a user is stored, else null. */
    @JvmStatic
    fun authorization(url: String): String? {
        if (!url.startsWith(AppConstants.serverUrl)) return null
        val token = CoreUserManager.getInstance().user?.token
        return if (token.isNullOrEmpty()) null else "Basic " + AuthEncoder.encodeUtf8(token)
    }
}
