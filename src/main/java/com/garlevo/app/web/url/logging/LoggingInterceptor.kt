/*
 * Acts as an OkHttp interceptor that writes request and response summaries to a java.util.logging
 * logger at javaLogLevel, with the amount of detail chosen by logLevel. intercept logs the
 * request, times chain.proceed, and then hands the response to logResponse. logResponse may return
 * a rebuilt response when it has read the body. Each logging step catches its own exceptions and
 * still emits its partial text from a finally block, so a logging error does not stop the call.
 * Network failures are logged and rethrown.
 */
package com.garlevo.app.web.url.logging

import com.garlevo.app.init.network.request.body.FormBodyWrapper
import com.garlevo.app.util.IoUtils
import com.garlevo.app.utility.log.LoggerTool
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import okhttp3.internal.http.HttpHeaders
import okhttp3.Connection
import okhttp3.FormBody
import okhttp3.Headers
import okhttp3.HttpUrl
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Protocol
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

/**
 * http请求/响应日志
 */
class LoggingInterceptor(loggerName: String?) : Interceptor {
    /**
     * A null logger name falls back to "okhttp".
     */
    private val logger: Logger = Logger.getLogger(loggerName ?: "okhttp")

    /**
     * Starts at NONE, so a new interceptor logs nothing until this is set; both fields are read on
     * every call, so changes apply to later requests.
     */
    var logLevel: LogLevel = LogLevel.NONE
    var javaLogLevel: Level = Level.INFO


    private fun log(message: String) {
        logger.log(javaLogLevel, message)
    }


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request: Request = chain.request()
        // NONE skips all formatting and timing and only forwards the request.
        if (logLevel == LogLevel.NONE) {
            return chain.proceed(request)
        }

        logRequest(request, chain.connection())
        // Timing starts after the request is logged, so tookMs covers only proceed and everything
        // below it in the chain.
        val startNs: Long = System.nanoTime()
        var response: Response
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            // The exception is rethrown after logging, so callers see the same failure as without
            // this interceptor.
            log("<-- HTTP FAILED: $e")
            throw e
        }

        val tookMs: Long = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        return logResponse(response, tookMs)
    }

    private fun logRequest(request: Request, connection: Connection?) {
        val logBody: Boolean = (logLevel == LogLevel.BODY)
        val logHeaders: Boolean = (logBody || logLevel == LogLevel.HEADERS)
        val sb: StringBuilder = StringBuilder()
        val requestBody: RequestBody? = request.body()
        // Application interceptors get no connection, so their lines show HTTP/1.1.
        val protocol: Protocol = connection?.protocol() ?: Protocol.HTTP_1_1
        try {
            sb.append(" \n--> 请求: " + request.method() + ' ' + request.url() + ' ' + protocol)
            if (logHeaders) {
                if (requestBody != null) {
                    val contentType: MediaType? = requestBody.contentType()
                    if (contentType != null) {
                        sb.append("\n\tContent-Type: $contentType")
                    }
                }
                if (requestBody != null) {
                    // OkHttp reports -1 here when the body length is unknown.
                    sb.append("\n\tContent-Length: " + requestBody.contentLength())
                }
                val headers: Headers = request.headers()
                var i: Int = 0
                val n: Int = headers.size()
                while (i < n) {
                    val name: String = headers.name(i)
                    // Skip headers from the request body as they are explicitly logged above.
                    if (!"Content-Type".equals(name, ignoreCase = true) && !"Content-Length".equals(name, ignoreCase = true)) {
                        sb.append("\n\t" + name + ": " + headers.value(i))
                    }
                    ++i
                }
            }

            // The body is written only at BODY level; bodies that are not plaintext get a
            // placeholder line instead.
            if (logBody && requestBody != null) {
                sb.append("\n")
                if (isPlaintextType(requestBody.contentType())) {
                    logRequestBody(request, sb)
                } else {
                    sb.append("\n\tbody: maybe [binary body], omitted!")
                }
            }
        } catch (e: Exception) {
            LoggerTool.d(e)
        } finally {
            // Runs even after an exception, so whatever text was built is still logged with its
            // end marker.
            log(sb.append("\n--> 请求 END " + request.method()).toString())
        }
    }

    /**
     * "text/plain" and "application/json; charset=utf-8" count as plaintext, while
     * "application/octet-stream" and a null type do not.
     */
    private fun isPlaintextType(contentType: MediaType?): Boolean {
        if (contentType == null) {
            return false
        }

        // Plaintext when type() equals "text" exactly, or subtype() contains one of these markers in any
        // case.
        if ("text" == contentType.type()) {
            return true
        }

        val subtype: String? = contentType.subtype()
        if (subtype != null) {
            val lower: String = subtype.lowercase()
            return (lower.contains("x-www-form-urlencoded") || lower.contains("json") || lower.contains(
                "xml") || lower.contains("html"))
        }
        return false
    }

    /**
     * For GET, only the first value of each query name is shown; methods other than GET and POST
     * add nothing. The caller invokes this only when the body is non-null and plaintext.
     */
    private fun logRequestBody(request: Request, result: StringBuilder) {
        try {
            val getOrPost: String = request.method()
            if (getOrPost == "GET") {
                val url: HttpUrl = request.url()
                val names: Set<String> = url.queryParameterNames()
                for (n in names) {
                    result.append("\n\t" + n + "=" + url.queryParameter(n))
                }
            } else if (getOrPost == "POST") {
                var requestBody: RequestBody? = request.body()
                // FormBodyWrapper is unwrapped so its delegate can match the FormBody check below.
                if (requestBody is FormBodyWrapper) {
                    requestBody = requestBody.getDelegate()
                }
                // POST bodies that are not FormBody log no parameters.
                if (requestBody is FormBody) {
                    // FormBody keeps names and values in parallel by index, so entry i is written
                    // as name=value.
                    val size: Int = requestBody.size()
                    var i: Int = 0
                    while (i < size) {
                        result.append("\n\t" + requestBody.name(i) + "=" + requestBody.value(i))
                        i += 1
                    }
                }
            }
        } catch (e: Exception) {
            LoggerTool.d(e)
        }
    }

    private fun logResponse(response: Response, tookMs: Long): Response {
        var response: Response = response
        // The clone is used only to read fields; the caller gets either the original response or
        // the rebuilt one below.
        val builder: Response.Builder = response.newBuilder()
        val clone: Response = builder.build()
        val responseBody: ResponseBody? = clone.body()
        val logBody: Boolean = (logLevel == LogLevel.BODY)
        val logHeaders: Boolean = (logBody || logLevel == LogLevel.HEADERS)
        val sb: StringBuilder = StringBuilder()
        try {
            sb.append(" \n<-- 响应: " + clone.code() + ' ' + clone.message() + ' ' + clone.request()
                .url() + " (" + tookMs + "ms" + ')')
            if (logHeaders) {
                val headers: Headers = clone.headers()
                var i: Int = 0
                val count: Int = headers.size()
                while (i < count) {
                    sb.append("\n\t" + headers.name(i) + ": " + headers.value(i))
                    ++i
                }

                sb.append("\n")
                // Body logging also requires HttpHeaders.hasBody(clone) to be true.
                if (logBody && responseBody != null && HttpHeaders.hasBody(clone)) {
                    if (isPlaintextType(responseBody.contentType())) {
                        // The whole body is buffered in memory before it is decoded for the log.
                        val data: ByteArray = IoUtils.readAllBytes(responseBody.byteStream())
                        val charset: Charset = resolveCharset(responseBody.contentType())
                        val body: String = String(data, charset)
                        sb.append("\n\tbody:$body")
                        // The body stream has been consumed, so hand back a response with a fresh copy
                        response = response.newBuilder().body(
                            ResponseBody.create(responseBody.contentType(), data)).build()
                    } else {
                        // Non-plaintext bodies are never read, so the original response is
                        // returned with its stream untouched.
                        sb.append("\n\tbody: maybe [binary body], omitted!")
                    }
                }
            }
        } catch (e: Exception) {
            LoggerTool.d(e)
        } finally {
            // Always logs, even if reading the body threw, so each response produces exactly one
            // log entry.
            log(sb.append("\n<-- 响应 END HTTP").toString())
        }
        return response
    }

    /**
     * Each level includes everything the previous one logs: BASIC writes only the first line,
     * HEADERS adds headers, and BODY adds plaintext bodies.
     */
    enum class LogLevel {
        NONE,    // no body, no headers
        BASIC,   // request: method、url、protocol || response: status-code、message、url
        HEADERS, // request / response: method、url、protocol、status-code、headers、content-length
        BODY     // request / response: method、url、protocol、status-code、headers、content-length && request / response body
    }

    companion object {
        private val UTF8 = Charset.forName("UTF-8")

        /**
         * Takes the charset from the Content-Type parameter, so "text/html; charset=GBK" decodes
         * as GBK; with no type or no charset, UTF-8 is used.
         */
        private fun resolveCharset(contentType: MediaType?): Charset {
            val charset: Charset? = contentType?.charset(UTF8)
            return charset ?: UTF8
        }
    }
}
