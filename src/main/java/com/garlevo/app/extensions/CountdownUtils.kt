/*
 * RxJava helpers: a global handler that drops errors RxJava cannot deliver, a once-per-second
 * countdown observed on the main thread, and a null-tolerant dispose.
 */
package com.garlevo.app.extensions

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit

object CountdownUtils {

@JvmStatic
fun installErrorHandler() {
    try {
        RxJavaPlugins.setErrorHandler { throwable: Throwable? -> ignoreError(throwable) }
    } catch (ignore: Exception) {
        ignore.printStackTrace()
    }
}

@JvmStatic
fun countdown(time: Int): Observable<Int> {
    var startCount = time
    if (startCount < 0) {
        startCount = 0
    }
    // For time 3 the interval emits 0 at once, then 1, 2, 3 a second apart, mapped to 3, 2, 1, 0;
    // take then completes after four items. Negative input gives a single 0.
    return Observable.interval(0L, 1L, TimeUnit.SECONDS)
            .subscribeOnIoObserveMain()
            .map { i -> startCount - i.toInt() }
            .take((startCount + 1).toLong())
}

@JvmStatic
fun disposeQuietly(disposable: Disposable?) {
    if (disposable != null && !disposable.isDisposed) {
        disposable.dispose()
    }
}

private fun ignoreError(throwable: Throwable?) {
    // Errors are intentionally ignored
}
}
