/*
 * Base Single observer that logs each callback and routes both onSuccess and onError into
 * onFinish, the one teardown hook that the loading and error subclasses extend.
 */
package com.garlevo.app.utility.rx

import androidx.annotation.CallSuper
import com.garlevo.app.utility.log.LoggerTool
import io.reactivex.SingleObserver
import io.reactivex.disposables.Disposable

open abstract class SingleSimple<T> : SingleObserver<T> {

    @CallSuper
    override fun onError(e: Throwable) {
        LoggerTool.e("SingleLife", "onError")
        onFinish()
    }

    @CallSuper
    open fun onFinish() {
        LoggerTool.d("SingleSimple", "onFinish")
    }

    @CallSuper
    override fun onSubscribe(d: Disposable) {
        LoggerTool.d("SingleSimple", "onSubscribe")
    }

    @CallSuper
    override fun onSuccess(t: T & Any) {
        LoggerTool.d("SingleSimple", "onSuccess")
        onFinish()
    }
}
