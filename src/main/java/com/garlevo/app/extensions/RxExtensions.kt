/*
 * Shorthand extensions for picking RxJava schedulers: IO for subscription work, the Android main
 * thread for observing or subscribing, plus a filter that passes only true.
 */
package com.garlevo.app.extensions

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

fun Observable<Boolean>.filterTrue(): Observable<Boolean> = this.filter(Predicate<Boolean> { it })

fun <T> Observable<T>.subscribeOnIo(): Observable<T> = this.subscribeOn(Schedulers.io())

/**
 * Upstream work runs on IO while downstream operators and observers run on the main thread.
 */
fun <T> Observable<T>.subscribeOnIoObserveMain(): Observable<T> = this.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.subscribeOnMain(): Observable<T> = this.subscribeOn(AndroidSchedulers.mainThread())

fun <T> Observable<T>.observeOnIo(): Observable<T> = this.observeOn(Schedulers.io())

fun <T> Observable<T>.observeOnMain(): Observable<T> = this.observeOn(AndroidSchedulers.mainThread())
