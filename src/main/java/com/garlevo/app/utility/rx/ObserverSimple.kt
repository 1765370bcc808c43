/*
 * Base Observable observer that logs each callback and calls onFinish from both onComplete and
 * onError, giving subclasses one teardown hook; onNext is left to subclasses.
 */
package com.garlevo.app.utility.rx

import androidx.annotation.CallSuper
import com.garlevo.app.utility.log.LoggerTool
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

abstract class ObserverSimple<T> : Observer<T> {

    @CallSuper
    override fun onComplete() {
        LoggerTool.d("ObserverSimple", "onComplete")
        onFinish()
    }

    @CallSuper
    override fun onError(e: Throwable) {
        LoggerTool.e("ObserverSimple", "onError")
        onFinish()
    }

    override fun onSubscribe(d: Disposable) {
        LoggerTool.d("ObserverSimple", "onSubscribe")
    }

    open fun onFinish() {
        LoggerTool.d("ObserverSimple", "onFinish")
    }
}
