/*
 * Builds a plain-text crash report for an uncaught exception and sends it to the server.
 * uncaughtException gathers the top activity, fixed version lines, device fields, the
 * ro.kernel.qemu property and the stack trace into one StringBuffer, then starts a
 * CrashReportThread. That thread shows a toast and calls reportLog, which logs the text and
 * uploads it on the IO scheduler. Afterwards the exception goes to the previously installed
 * handler, if there is one.
 */
package com.garlevo.app.crash

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Looper
import android.widget.Toast
import com.garlevo.app.AppConstants
import com.garlevo.app.AppContext
import com.garlevo.app.activity.ActivityStackManager
import com.garlevo.app.init.network.HttpClientHolder
import com.garlevo.app.util.RomUtil
import com.garlevo.app.extensions.runOnIo
import com.garlevo.app.utility.log.LoggerTool
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import java.io.PrintWriter
import java.io.StringWriter

class CrashHandler(private val previousHandler: Thread.UncaughtExceptionHandler?, ctx: Context) : Thread.UncaughtExceptionHandler {

    override fun uncaughtException(thread: Thread, throwable: Throwable) {
        try {
            val crashBuf = StringBuffer()
            // Each section sits in its own try, so a failure in one still leaves the rest of the
            // report.
            try {
                val activity: Activity? = ActivityStackManager.getInstance().getCurrentContext()
                crashBuf.append("TopActivity: " + activity?.javaClass + '\n')
            } catch (e: Exception) {
                LoggerTool.e("ExceptionHandler", "TopActivity获取失败", e)
            }

            try {
                crashBuf.append("VersionName: 1.9\n")
            } catch (e: Exception) {
                LoggerTool.e("ExceptionHandler", "versionName获取失败", e)
            }

            try {
                crashBuf.append("VersionCode: 19\n")
            } catch (e: Exception) {
                LoggerTool.e("ExceptionHandler", "versionCode获取失败", e)
            }

            if (crashBuf.isNotEmpty()) {
                crashBuf.append("\n")
            }

            // Reads each declared field of Build reflectively with a null receiver, so static
            // values such as model or brand become lines; null or empty values are skipped, and a
            // failing field is logged without stopping the loop.
            val fields = Build::class.java.declaredFields
            for (field in fields) {
                try {
                    field.isAccessible = true
                    val value = field.get(null)?.toString()
                    if (value.isNullOrEmpty()) {
                        continue
                    }
                    crashBuf.append(field.name + ": " + value + "\n")
                } catch (e: Exception) {
                    LoggerTool.e("ExceptionHandler", "Error while collect crash info", e)
                }
            }

            val qemu = RomUtil.getSystemProperty("ro.kernel.qemu")
            if (!qemu.isNullOrEmpty()) {
                crashBuf.append("ro.kernel.qemu: " + qemu + "\n")
            }

            if (crashBuf.isNotEmpty()) {
                crashBuf.append("\n")
            }

            crashBuf.append("堆栈信息:\n" + stackTraceOf(throwable))

            CrashReportThread(crashBuf, this).start()

            // Gives the report thread two seconds to show its toast and start the upload before
            // the previous handler, which may end the process, runs.
            Thread.sleep(2000)
        } catch (e: Throwable) {
            LoggerTool.d("ExceptionHandler", e.message)
        } finally {
            // Runs even when collecting or sleeping threw, so the exception is still passed on
            // whenever a previous handler exists.
            previousHandler?.uncaughtException(thread, throwable)
        }
    }

    private fun stackTraceOf(e: Throwable): String {
        val sw = StringWriter()
        val pw = PrintWriter(sw)
        e.printStackTrace(pw)
        // After the full trace, each cause is printed again in turn, following cause links until
        // one is null.
        var cause = e.cause
        while (cause != null) {
            cause.printStackTrace(pw)
            cause = cause.cause
        }
        val stackTrace = sw.toString()
        pw.close()
        return stackTrace
    }

    private fun reportLog(s: String) {
        LoggerTool.d("ExceptionHandler", s)
        CompletableOnSubscribe { uploadErrorLog(s, it) }.runOnIo()
    }

    private fun uploadErrorLog(log: String, emitter: CompletableEmitter) {
        HttpClientHolder.request(AppConstants.serverUrl + "/upload/error/log")
                .addParams(mapOf(
                        "app_version" to "1.9",
                        "error_msg" to log,
                        "upload_time" to java.lang.Long.toString(System.currentTimeMillis())))
                .execute()
    }

    private class CrashReportThread(private val buffer: StringBuffer, private val crashHandler: CrashHandler) : Thread() {
        override fun run() {
            // Toast needs a Looper on the calling thread; prepare creates one, and loop afterwards
            // keeps this thread processing the toast's messages, blocking from then on.
            Looper.prepare()
            Toast.makeText(AppContext.getApplication(), "抱歉，程序出错了!，正在搜集崩溃日志。", Toast.LENGTH_LONG).show()
            val reportedLog = buffer.toString()
            if (reportedLog.isNotEmpty()) {
                crashHandler.reportLog(reportedLog)
            }
            Looper.loop()
        }
    }

    companion object
}
