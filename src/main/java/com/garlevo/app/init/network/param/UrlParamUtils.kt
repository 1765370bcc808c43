/*
 * Builds and reads URL query strings. The three getters all funnel into one extension lookup,
 * buildQuery and toQueryString are the same encoder under two names, and parseParams copies the
 * parsed pairs into a new mutable map.
 */
package com.garlevo.app.init.network.param

import com.garlevo.app.extensions.getQueryParameter2
import com.garlevo.app.extensions.parseQueryParams
import java.net.URLEncoder

object UrlParamUtils {
    /** One pair followed by "&"; the value goes in as given (callers encode it). */
    @JvmStatic
    fun buildQueryParam(key: String, value: String?): String = "$key=${value ?: ""}&"

    /**
     * The lookup is done by the getQueryParameter2 extension; getQueryParameter and getUrlParam
     * only forward here.
     */
    @JvmStatic
    fun getParam(name: String?, url: String?): String? = url.getQueryParameter2(name)

    @JvmStatic
    fun getQueryParameter(name: String?, url: String?): String? = getParam(name, url)

    @JvmStatic
    fun getUrlParam(name: String?, url: String?): String? = getParam(name, url)

    /** "k=v&k2=v2" with encoded values, no leading separator. */
    @JvmStatic
    fun buildQuery(params: Map<String, *>?): String =
        params.orEmpty().entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value?.toString() ?: "", "utf-8")}" }

    @JvmStatic
    fun toQueryString(params: Map<String, *>?): String = buildQuery(params)

    /**
     * When the parser yields null the result is an empty map; edits to the returned HashMap never
     * reach the parser's map.
     */
    @JvmStatic
    fun parseParams(url: String?): Map<String, Any> = HashMap<String, Any>(url.parseQueryParams().orEmpty())
}
