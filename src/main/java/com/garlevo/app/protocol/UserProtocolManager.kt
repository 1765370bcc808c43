/*
 * Gates app start on a user agreement. The stored agreed version is compared with a fixed required
 * version; if it is lower, a non-cancellable dialog is shown. Its buttons either save the version
 * and emit true, or exit the app. The work runs lazily inside a Single, so nothing is shown until
 * it is subscribed, and checkUserProtocol maps any error to true so the caller carries on.
 */
package com.garlevo.app.protocol

import android.app.Activity
import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.Window

import com.garlevo.app.activity.AppInitializer
import com.garlevo.app.util.DeviceUtils
import com.garlevo.app.util.TypeUtils
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.utility.log.LoggerTool
import com.garlevo.app.utility.protocol.control.UserProtocolView

import io.reactivex.Single
import io.reactivex.SingleEmitter

/**
 * 用户协议同意工具类
 */
object UserProtocolManager {

    private const val USER_PROTOCOL_TAG = "UserProtocolUtil"
    /**
     * The stored version must parse to at least this value; raising it makes earlier agreements
     * count as not agreed.
     */
    private const val USER_PROTOCOL_VERSION = 1

    /**
     * 是否同意了隐私协议
     * @return Boolean true --> 已经同意 false --> 不同意
     */
    @JvmStatic
    fun isProtocolAgreed(): Boolean {
        // A stored "1" gives 1 >= 1 and counts as agreed.
        return TypeUtils.parseIntOrZero(UserProtocolPrefs.getAllowedVersion()) >= USER_PROTOCOL_VERSION
    }

    @JvmStatic
    fun hasStoredAgreement(): Boolean {
        // Checks only that a version was saved, not that it meets the current required version.
        return UserProtocolPrefs.hasAllowedVersion()
    }

    /**
     * 检查用户协议，true -> 用户本次同意协议（出错时也返回true），false -> 之前已经同意过；不同意协议时退出应用
     * @param activity Activity
     */
    @JvmStatic
    fun checkUserProtocol(activity: Activity): Single<Boolean> {
        return showUserProtocolDialog2(activity)
            .onErrorReturn {
                // An error gives true, the same result as a fresh agreement, so the caller
                // continues.
                handleUnknownError(it)
            }
    }

    /**
     * 是否同意
     * @param activity Activity
     * @return Single<Boolean>
     */
    @JvmStatic
    fun showUserProtocolDialog2(activity: Activity): Single<Boolean> {
        // The dialog is built inside the subscribe callback, so Android requires this Single to be
        // subscribed on the main thread. Each subscription runs the check again.
        return Single.create<Boolean> { emitter ->
            showDialogOnSubscribe(activity, emitter)
        }
    }

    private fun showDialogOnSubscribe(activity: Activity, emitter: SingleEmitter<Boolean>) {
        // 用户已经同意协议了
        if (isProtocolAgreed()) {
            LoggerTool.d(USER_PROTOCOL_TAG, "用户协议（版本号：$USER_PROTOCOL_VERSION）已经同意过")
            // 用户已经同意过
            emitter.onSuccess(false)
            return
        }
        // 没有同意就弹出提示框
        val userProtocolView = UserProtocolView(activity)

        // 初始化dialog
        val progressDialog = Dialog(activity)
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        progressDialog.setCanceledOnTouchOutside(false)// 点击Dialog外部不隐藏Dialog
        // With both cancel paths blocked, only the view's buttons can close the dialog.
        progressDialog.setCancelable(false)// 外部和后退按钮均不可取消
        progressDialog.setContentView(userProtocolView)
        progressDialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(0))
            setGravity(Gravity.CENTER)
            // The window takes 80% of the screen width and height; for example, a width of 1080
            // gives 864.
            attributes.width = (DeviceUtils.getScreenWidth(activity) * 0.8f).toInt()
            attributes.height = (DeviceUtils.getScreenHeight(activity) * 0.8f).toInt()
        }

        // 设置点击事件
        userProtocolView.onButtonClickListener = object : UserProtocolView.OnButtonClickListener {
            override fun onButtonClick(isAgree: Int) {
                if (isAgree == 0) { // 同意协议
                    LoggerTool.d(USER_PROTOCOL_TAG, "用户同意协议")
                    LoggerTool.d(USER_PROTOCOL_TAG, "本地保存协议版本号")
                    // The version is saved before emitting, so a later isProtocolAgreed call
                    // already sees it.
                    UserProtocolPrefs.saveAllowedVersion("$USER_PROTOCOL_VERSION")
                    DialogUtil.dismissDialog(progressDialog)
                    // 用户同意后继续后续流程
                    emitter.onSuccess(true)
                } else if (isAgree == 1) {
                    // After a refusal no value is emitted and the app exits instead; button codes
                    // other than 0 and 1 are ignored.
                    LoggerTool.d(USER_PROTOCOL_TAG, "用户不同意协议")
                    // 用户不同意隐私协议就退出应用
                    val application = activity.application
                    AppInitializer.exitApp(application)
                }
            }
        }

        progressDialog.setContentView(userProtocolView)
        DialogUtil.showDialog(progressDialog)

        LoggerTool.d(USER_PROTOCOL_TAG, "开始显示用户协议Dialog")
    }


    /**
     * 处理未知异常
     * @param it Throwable
     * @return Boolean
     */
    private fun handleUnknownError(it: Throwable): Boolean {
        LoggerTool.e(USER_PROTOCOL_TAG, "发生未知错误，跳过")
        return true
    }

}
