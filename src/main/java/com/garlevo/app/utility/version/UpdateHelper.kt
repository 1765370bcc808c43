/*
 * Decides whether to offer an app update, then shows a prompt, starts a background download or
 * installs an APK already on disk. checkUpdate reads the configured new version on an IO thread
 * and filters it through shouldPopDialog. On the main thread it hands the version to
 * handleNewVersion, which chooses by download state and network kind. showUpdateDialog queues the
 * prompt in DialogQueue, and its show listener writes the show count and time through
 * VersionPrefs, which shouldPopDialog reads back on the next check. The APK path derived from the
 * version is used both for the download check and for the install step.
 */
package com.garlevo.app.utility.version

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window

import com.garlevo.app.AppContext
import com.garlevo.app.configure.CommonConfigManager
import com.garlevo.app.core.control.ktx.addViewFocus
import com.garlevo.app.core.control.ktx.show
import com.garlevo.app.core.control.listener.NoDoubleClickListener
import com.garlevo.app.core.entity.VersionNew
import com.garlevo.app.databinding.UpdateLayoutBinding
import com.garlevo.app.util.DensityUtils
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.util.MediaUtil
import com.garlevo.app.util.dialog.DialogQueue
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.extensions.observeOnMain
import com.garlevo.app.extensions.subscribeOnIo
import com.garlevo.app.util.font.UiUtils
import com.garlevo.app.util.storage.file.DirUtils
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.rx.MaybeLife
import com.tianmao.hlcd.R

import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.SingleOnSubscribe
import io.reactivex.functions.Predicate

import java.io.File
import java.util.Date
import java.util.Random

object UpdateHelper {
    @JvmStatic
    fun checkUpdate(activity: Activity) {
        // emitNewVersion and the filter both run on the IO thread; when the filter returns false
        // the Maybe completes empty, so onSuccess is not called and nothing is shown.
        Single.create(SingleOnSubscribe<VersionNew> { emitter: SingleEmitter<VersionNew> -> emitNewVersion(emitter) })
            .subscribeOnIo()
            .filter(Predicate<VersionNew> { vn: VersionNew -> isNewVersionShowable(vn) })
            .observeOnMain()
            .subscribe(object : MaybeLife<VersionNew>(activity) {

                // Reached on the main thread only for a version that passed shouldPopDialog.
                override fun onSuccess(next: VersionNew) {
                    super.onSuccess(next)
                    handleNewVersion(activity, next)
                }

            })

    }

    /**
     * Builds the update prompt; for a forced version the close button is hidden, and neither the
     * back key nor a touch outside dismisses it.
     */
    @JvmStatic
    fun showUpdateDialog(context: Context, versionNew: VersionNew) {
        val rates = arrayOf<String>("70", "80", "90")

        val b = UpdateLayoutBinding.inflate(LayoutInflater.from(context))
        b.btnClose.show(!versionNew.isForce)

        b.txtVersion.text = versionNew.versionName
        addViewFocus(b.btnUpdate)
        // Prefixes one of the three rate strings, picked at random, to the resource text, e.g.
        // "80" followed by that string.
        b.txtUpdateRate.text = rates[Random().nextInt(3)] + UiUtils.getStringById(R.string.update_rate_info)
        b.txtUpdateInfo.text = versionNew.desc
        val dialog = Dialog(context, R.style.TransparentDialog)
        val window = dialog.window

        if (null != window) {


            // requestFeature has to run before setContentView below, because Android throws once
            // content has been added.
            window.requestFeature(Window.FEATURE_NO_TITLE)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val lp = window.attributes
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT
            // Height is the screen height minus 120 dp converted to pixels, so the centered dialog
            // keeps a margin above and below.
            lp.height = (DeviceUtils.getScreenHeight(context) - DensityUtils.dpToPxInt(120f)).toInt()

            window.setGravity(Gravity.CENTER)
        }

        dialog.setContentView(b.root)
        dialog.setCanceledOnTouchOutside(!versionNew.isForce)
        dialog.setCancelable(!versionNew.isForce)

        b.btnClose?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                DialogUtil.dismissDialog(dialog)
            }
        })

        b.btnUpdate?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(view: View) {
                // An optional prompt is closed through the close button's own handler; a forced
                // prompt stays open while the install or download goes on.
                if (!versionNew.isForce) {
                    b.btnClose.performClick()
                }
                if (isApkDownloaded(versionNew)) {
                    DeviceUtils.installApkFromPath(context, getApkPath(versionNew))
                } else {
                    startDownloadService(context, versionNew)
                }
            }
        })

        val queue = DialogQueue.getInstance()
        val item = DialogQueue.QueueItem.create()
        item.setDialog(dialog)
        item.setContext(context)
        item.setDialogId("version_update_dialog")
        // Count and time are recorded in the show listener, so they change only when the queue
        // actually shows the dialog, not when it is enqueued.
        item.setShowListener { dialog1: DialogInterface ->
            recordDialogShown(
                versionNew,
                dialog1
            )
        }
        queue.show(item)
    }

    @JvmStatic
    fun isApkDownloaded(newVersion: VersionNew): Boolean {
        // True only when a file exists at the exact per-version path that getApkPath builds.
        return DirUtils.isFileExists(getApkPath(newVersion))
    }

    /**
     * 是否需要弹出提示框
     */
    @JvmStatic
    private fun shouldPopDialog(vn: VersionNew): Boolean {
        LoggerTool.d("AppUpdateUtil", "发现新版本$vn")
        if (!vn.isValid()) {
            LoggerTool.e("AppUpdateUtil", "新版本数据异常")
            return false
        }
        // 19 is the version code of this build
        if (19 >= vn.versionCode) {
            LoggerTool.d("AppUpdateUtil", "已安装了最新版本，无需弹出")
            return false
        }
        // Forced versions skip both the show-count limit and the 12-hour gap.
        if (vn.isForce) {
            LoggerTool.d("AppUpdateUtil", "当前版本为强制提示，立即弹出")
            return true
        }
        //不需要检查本地缓存中是否有弹出次数和时间相关的数据，因为不保存的话默认值就是0，条件也能满足
        val showCount = VersionPrefs.getShowCount(vn)
        LoggerTool.d(
            "AppUpdateUtil",
            """
     当前版本
     允许弹出升级提示框${vn.times}次
     已弹出升级提示框${showCount}次
     """.trimIndent()
        )
        // The count starts at 0 for each versionCode, so with times = 3 the prompt is allowed
        // until three shows have been recorded.
        if (showCount >= vn.times) {
            LoggerTool.e("AppUpdateUtil", "当前版本弹出升级提示框已超过最大次数，不弹出升级提示")
            return false
        }
        val lastShowTime = VersionPrefs.getLastShowTime(vn)
        val now = Date().time
        // Integer division truncates, so a gap of 11 h 59 min gives 11 and is rejected. With no
        // stored time the default 0 makes the gap the whole epoch time, so a first prompt passes.
        val hours: Long = (now - lastShowTime) / 3600000
        if (hours < 12.toLong()) {
            LoggerTool.e("AppUpdateUtil", "距离上次弹出升级框不满12小时，不弹出")
            return false
        }
        return true
    }

    @JvmStatic
    fun startDownloadService(context: Context, vn: VersionNew?) {
        val intent = Intent(context, DownloadService::class.java)
        intent.putExtra("versionNew", vn)
        // The service receives the version under the "versionNew" extra.
        context.startService(intent)
    }

    /**
     * 发出最新的版本号
     */
    private fun emitNewVersion(emitter: SingleEmitter<VersionNew>) {
        // A missing config or missing newVersion ends the Single with an error instead of a value,
        // so the filter and onSuccess are skipped.
        val config = CommonConfigManager.getInstance().config
        if (null == config || null == config.newVersion) {
            emitter.onError(NullPointerException("无新版本"))
        } else {
            emitter.onSuccess(config.newVersion)
        }
    }

    private fun isNewVersionShowable(vn: VersionNew): Boolean {
        return shouldPopDialog(vn)
    }

    @JvmStatic
    fun handleNewVersion(context: Context, newVersion: VersionNew) {
        if (isApkDownloaded(newVersion)) {
            LoggerTool.d("AppUpdateUtil", "apk已下载，直接弹出Dialog")
            showUpdateDialog(context, newVersion)
        } else {
            //判断网络
            LoggerTool.d("AppUpdateUtil", "apk未下载，开始判断网络")
            // Any kind other than "error" or "wifi" leads to the prompt rather than a silent
            // download.
            val networkKind = DeviceUtils.getNetworkKind(AppContext.getContext())
            if ("error" == networkKind) {
                LoggerTool.e("AppUpdateUtil", "当前无网络，不弹出Dialog")
            } else if ("wifi" == networkKind) {
                LoggerTool.d("AppUpdateUtil", "当前处于wifi下，并且apk不存在，开启下载Service")
                // On Wi-Fi the download starts with no prompt; once the APK exists, a later check
                // that passes shouldPopDialog shows the dialog.
                startDownloadService(context, newVersion)
            } else {
                LoggerTool.d("AppUpdateUtil", "当前处于非wifi下，弹出升级提示框")
                showUpdateDialog(context, newVersion)
            }
        }
    }

    private fun recordDialogShown(versionNew: VersionNew, di: DialogInterface) {
        // Read-then-write increment of the per-version count, followed by storing the current time
        // that the 12-hour gate compares against.
        VersionPrefs.setShowCount(versionNew, VersionPrefs.getShowCount(versionNew) + 1)
        VersionPrefs.setLastShowTime(versionNew, Date().time)
    }

    @JvmStatic
    fun getApkPath(newVersion: VersionNew): String {
        // The name holds versionName and versionCode, e.g. "carapp_2.1_20.apk" for name 2.1 and
        // code 20, so only a file for that exact version counts as downloaded.
        val apkPath = File(
            MediaUtil.getDownloadPath(),
            "carapp_" + newVersion.versionName + "_" + newVersion.versionCode + ".apk"
        ).path
        return apkPath
    }
}
