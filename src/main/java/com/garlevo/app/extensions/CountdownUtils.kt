package com.garlevo.app.extensions

import f.a.l
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit

/**
 * Errors routed to RxJavaPlugins' global handler are dropped. A failure to install the handler is
 * printed, not thrown.
 */
fun installErrorHandler() {
    try {
        RxJavaPlugins.setErrorHandler { throwable: Throwable? -> ignoreError(throwable) }
    } catch (ignore: Exception) {
        ignore.printStackTrace()
    }
}

/**
 * A negative time is clamped to 0. Each value i maps to startCount - i, so with time 3, i from 0
 * to 3 gives 3 down to 0.
 */
fun countdown(time: Int): l<Int> {
    var startCount = time
    if (startCount < 0) {
        startCount = 0
    }
    return l.a(0L, 1L, TimeUnit.SECONDS)
            .subscribeOnIoObserveMain()
            .c { i -> startCount - i.toInt() }
            .a((startCount + 1).toLong())
}

/**
 * A null or already disposed disposable is a no-op.
 */
fun disposeQuietly(disposable: Disposable?) {
    if (disposable != null && !disposable.isDisposed) {
        disposable.dispose()
    }
}

private fun ignoreError(throwable: Throwable?) {
    // Errors are intentionally ignored
}
