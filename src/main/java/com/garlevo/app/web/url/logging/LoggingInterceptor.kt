package com.garlevo.app.web.url.logging

import com.garlevo.app.init.network.request.body.FormBodyWrapper
import com.garlevo.app.util.IoUtils
import com.garlevo.app.utility.log.LoggerTool
import h.a0
import h.b0
import h.c0
import h.d0
import h.g0.g.e_2
import h.i_2
import h.q
import h.s
import h.t
import h.u
import h.v
import h.y
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import java.util.logging.Level
import java.util.logging.Logger

/**
 * http请求/响应日志
 */
class LoggingInterceptor(loggerName: String?) : u {
    /**
     * A null loggerName falls back to "okhttp".
     */
    private val logger: Logger = Logger.getLogger(loggerName ?: "okhttp")

    /**
     * Defaults to NONE, so nothing is logged until logLevel is set.
     */
    var logLevel: LogLevel2 = LogLevel2.NONE
    var javaLogLevel: Level = Level.INFO


    private fun log(message: String) {
        logger.log(javaLogLevel, message)
    }


    @Throws(IOException::class)
    override fun a(chain: u.a): c0 {
        val request: a0 = chain.a()
        // With NONE the request goes straight on, with no log text built and no timing taken.
        if (logLevel == LogLevel2.NONE) {
            return chain.a(request)
        }

        logRequest(request, chain.d())
        // Timing starts after request logging, so tookMs covers only the forwarded call.
        val startNs: Long = System.nanoTime()
        var response: c0
        try {
            response = chain.a(request)
        } catch (e: Exception) {
            log("<-- HTTP FAILED: $e")
            throw e
        }

        val tookMs: Long = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)
        return logResponse(response, tookMs)
    }

    private fun logRequest(request: a0, connection: i_2?) {
        val logBody: Boolean = (logLevel == LogLevel2.BODY)
        // BODY implies headers. BASIC logs only the first request and response lines.
        val logHeaders: Boolean = (logBody || logLevel == LogLevel2.HEADERS)
        val sb: StringBuilder = StringBuilder()
        val requestBody: b0? = request.a()
        // Falls back to y.HTTP_1_1 when connection is null.
        val protocol: y = connection?.a() ?: y.HTTP_1_1
        try {
            sb.append(" \n--> 请求: " + request.e() + ' ' + request.g() + ' ' + protocol)
            if (logHeaders) {
                if (requestBody != null) {
                    val contentType: v? = requestBody.b()
                    if (contentType != null) {
                        sb.append("\n\tContent-Type: $contentType")
                    }
                }
                if (requestBody != null) {
                    sb.append("\n\tContent-Length: " + requestBody.a())
                }
                val headers: s = request.c()
                var i: Int = 0
                val n: Int = headers.c()
                while (i < n) {
                    val name: String = headers.a(i)
                    // Skip headers from the request body as they are explicitly logged above.
                    if (!"Content-Type".equals(name, ignoreCase = true) && !"Content-Length".equals(name, ignoreCase = true)) {
                        sb.append("\n\t" + name + ": " + headers.b(i))
                    }
                    ++i
                }
            }

            if (logBody && requestBody != null) {
                sb.append("\n")
                if (isPlaintextType(requestBody.b())) {
                    logRequestBody(request, sb)
                } else {
                    sb.append("\n\tbody: maybe [binary body], omitted!")
                }
            }
        } catch (e: Exception) {
            LoggerTool.d(e)
        } finally {
            log(sb.append("\n--> 请求 END " + request.e()).toString())
        }
    }

    /**
     * A null content type is treated as binary, so the body is omitted.
     */
    private fun isPlaintextType(contentType: v?): Boolean {
        if (contentType == null) {
            return false
        }

        // Plaintext when c() equals "text" exactly, or b() contains one of these markers in any
        // case.
        if ("text" == contentType.c()) {
            return true
        }

        val subtype: String? = contentType.b()
        if (subtype != null) {
            val lower: String = subtype.lowercase()
            return (lower.contains("x-www-form-urlencoded") || lower.contains("json") || lower.contains(
                "xml") || lower.contains("html"))
        }
        return false
    }

    private fun logRequestBody(request: a0, result: StringBuilder) {
        try {
            val getOrPost: String = request.e()
            // Only GET and POST log parameters. GET takes them from the url, and other methods log
            // nothing here.
            if (getOrPost == "GET") {
                val url: t = request.g()
                val names: Set<String> = url.l()
                for (n in names) {
                    result.append("\n\t" + n + "=" + url.b(n))
                }
            } else if (getOrPost == "POST") {
                var requestBody: b0? = request.a()
                // FormBodyWrapper is unwrapped so its delegate can match the q check below.
                if (requestBody is FormBodyWrapper) {
                    requestBody = requestBody.getDelegate()
                }
                // POST bodies that are not q log no parameters.
                if (requestBody is q) {
                    val size: Int = requestBody.c()
                    var i: Int = 0
                    while (i < size) {
                        result.append("\n\t" + requestBody.c(i) + "=" + requestBody.d(i))
                        i += 1
                    }
                }
            }
        } catch (e: Exception) {
            LoggerTool.d(e)
        }
    }

    private fun logResponse(response: c0, tookMs: Long): c0 {
        var response: c0 = response
        val builder: c0.a = response.h()
        val clone: c0 = builder.a()
        val responseBody: d0? = clone.a()
        val logBody: Boolean = (logLevel == LogLevel2.BODY)
        val logHeaders: Boolean = (logBody || logLevel == LogLevel2.HEADERS)
        val sb: StringBuilder = StringBuilder()
        try {
            sb.append(" \n<-- 响应: " + clone.c() + ' ' + clone.g() + ' ' + clone.k()
                .g() + " (" + tookMs + "ms" + ')')
            if (logHeaders) {
                val headers: s = clone.e()
                var i: Int = 0
                val count: Int = headers.c()
                while (i < count) {
                    sb.append("\n\t" + headers.a(i) + ": " + headers.b(i))
                    ++i
                }

                sb.append("\n")
                // Body logging also requires e_2.b(clone) to be true.
                if (logBody && responseBody != null && e_2.b(clone)) {
                    if (isPlaintextType(responseBody.d())) {
                        // The whole body is read into memory before it is logged.
                        val data: ByteArray = IoUtils.readAllBytes(responseBody.a())
                        val charset: Charset = resolveCharset(responseBody.d())
                        val body: String = String(data, charset)
                        sb.append("\n\tbody:$body")
                        // The body stream has been consumed, so hand back a response with a fresh copy
                        response = response.h().a(
                            d0.a(responseBody.d(), data)).a()
                    } else {
                        sb.append("\n\tbody: maybe [binary body], omitted!")
                    }
                }
            }
        } catch (e: Exception) {
            LoggerTool.d(e)
        } finally {
            log(sb.append("\n<-- 响应 END HTTP").toString())
        }
        // The response comes back unchanged unless its body was read and rebuilt above.
        return response
    }

    enum class LogLevel2 {
        NONE,    // no body, no headers
        BASIC,   // request: method、url、protocol || response: status-code、message、url
        HEADERS, // request / response: method、url、protocol、status-code、headers、content-length
        BODY     // request / response: method、url、protocol、status-code、headers、content-length && request / response body
    }

    companion object {
        private val UTF8 = Charset.forName("UTF-8")

        private fun resolveCharset(contentType: v?): Charset {
            // UTF-8 is used when contentType is null or yields no charset.
            val charset: Charset? = contentType?.a(UTF8)
            return charset ?: UTF8
        }
    }
}
