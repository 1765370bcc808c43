/*
 * Layers a loading dialog over SingleLife: the dialog is created at construction, shown after
 * onSubscribe records the Disposable, and dismissed in onFinish, which SingleSimple triggers on
 * success or error.
 */
package com.garlevo.app.utility.rx

import android.app.Activity
import android.app.Dialog
import android.content.Context
import androidx.annotation.CallSuper
import com.garlevo.app.util.dialog.DialogUtil
import com.garlevo.app.utility.log.LoggerTool
import io.reactivex.disposables.Disposable

abstract class SingleLoading<T>(context: Context?, message: String?, canceledOnTouchOutside: Boolean = true) :
    SingleLife<T>(context) {

    private var dialog: Dialog? = null

    init {
        // A non-Activity or null context leaves dialog null; only a FragmentActivity also gets
        // destroy-time disposal from SingleLife.
        if (context is Activity) {
            dialog = DialogUtil.createLoadingDialog(context, canceledOnTouchOutside, message)
        }
    }

    @CallSuper
    override fun onFinish() {
        super.onFinish()
        LoggerTool.d("ObserverLoading", "onFinish")
        DialogUtil.dismissDialog(dialog)
    }

    @CallSuper
    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        LoggerTool.d("ObserverLoading", "onSubscribe")
        DialogUtil.showDialog(dialog)
    }
}
