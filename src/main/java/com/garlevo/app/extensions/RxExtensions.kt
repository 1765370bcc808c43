package com.garlevo.app.extensions

import f.a.l
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers

/**
 * The predicate returns each value itself, so it accepts exactly the true values.
 */
fun l<Boolean>.filterTrue(): l<Boolean> = this.a(Predicate<Boolean> { it })

fun <T> l<T>.subscribeOnIo(): l<T> = this.b(Schedulers.io())

/**
 * Uses the io scheduler, then the Android main-thread scheduler.
 */
fun <T> l<T>.subscribeOnIoObserveMain(): l<T> = this.b(Schedulers.io()).a(AndroidSchedulers.mainThread())

fun <T> l<T>.subscribeOnMain(): l<T> = this.b(AndroidSchedulers.mainThread())

fun <T> l<T>.observeOnIo(): l<T> = this.a(Schedulers.io())

fun <T> l<T>.observeOnMain(): l<T> = this.a(AndroidSchedulers.mainThread())
