/*
 * Base Maybe observer that logs each callback and funnels success and error into onFinish, the
 * single teardown hook that subclasses extend; onComplete only logs.
 */
package com.garlevo.app.utility.rx

import androidx.annotation.CallSuper
import com.garlevo.app.utility.log.LoggerTool
import io.reactivex.MaybeObserver
import io.reactivex.disposables.Disposable

abstract class MaybeSimple<T> : MaybeObserver<T> {

    override fun onComplete() {
        LoggerTool.d("MaybeSimple", "onComplete")
    }

    @CallSuper
    override fun onError(e: Throwable) {
        LoggerTool.e("MaybeSimple", "onError")
        onFinish()
    }

    @CallSuper
    override fun onSubscribe(d: Disposable) {
        LoggerTool.d("MaybeSimple", "onSubscribe")
    }

    /**
     * The definitely-non-null type matches RxJava's rule that onSuccess never receives null.
     */
    @CallSuper
    override fun onSuccess(t: T & Any) {
        LoggerTool.d("MaybeSimple", "onSuccess")
        onFinish()
    }

    @CallSuper
    open fun onFinish() {
        LoggerTool.d("MaybeSimple", "onFinish")
    }
}
