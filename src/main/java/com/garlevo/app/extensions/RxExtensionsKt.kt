/*
 * Kotlin extensions over RxJava 2 Single that pick schedulers, running work on Schedulers.io() and
 * delivering results on the Android main thread, plus a filter that turns a Boolean Single into a
 * Maybe.
 */
package com.garlevo.app.extensions

import io.reactivex.Maybe
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 过滤出[true]
 * @receiver Single<Boolean>
 */
fun Single<Boolean>.filterTrue(): Maybe<Boolean> {
    // A true value passes through; false gives an empty Maybe that completes without emitting.
    return filter { it }
}

/**
 * 事件监听线程在IO线程
 * @receiver Single<T>
 */
fun <T> Single<T>.observeOnIo(): Single<T> {
    return observeOn(Schedulers.io())
}

/**
 * 事件监听线程在主线程
 * @receiver Single<T>
 */
fun <T> Single<T>.observeOnMainThread(): Single<T> {
    return observeOn(AndroidSchedulers.mainThread())
}

/**
 * 事件发起线程在IO线程
 * @receiver Single<T>
 */
fun <T> Single<T>.subscribeOnIo(): Single<T> {
    return subscribeOn(Schedulers.io())
}

/**
 * 事件发起线程在主线程
 * @receiver Single<T>
 */
fun <T> Single<T>.subscribeOnMainThread(): Single<T> {
    return subscribeOn(AndroidSchedulers.mainThread())
}

/**
 * 事件发起——IO线程，事件监听——主线程
 */
fun <T> Single<T>.ioToMainThread(): Single<T> {
    return subscribeOnIo().observeOnMainThread()
}
