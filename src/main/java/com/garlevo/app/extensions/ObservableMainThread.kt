package com.garlevo.app.extensions

import f.a.i_2
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * 将事件切换到UI线程
 */
fun <T> i_2<T>.observeOnMain(): i_2<T> = this.a(AndroidSchedulers.mainThread())
