package com.garlevo.app.extensions

import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 将事件切换到UI线程
 */
fun <T> Maybe<T>.observeOnMain(): Maybe<T> = this.observeOn(AndroidSchedulers.mainThread())
