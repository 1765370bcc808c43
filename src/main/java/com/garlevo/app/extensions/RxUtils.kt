/*
 * Runs a CompletableOnSubscribe once on the IO or main thread without keeping the subscription.
 * Each runner wraps the source in Completable.create, calls its subscribe with the emitter and
 * then completes the emitter itself, so the source need not signal completion; a null source just
 * completes.
 */
package com.garlevo.app.extensions

import android.annotation.SuppressLint
import io.reactivex.Completable
import io.reactivex.CompletableEmitter
import io.reactivex.CompletableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object RxUtils {
    @JvmStatic fun subscribeOnIo(source: CompletableOnSubscribe?) = source.runOnIo()
    @JvmStatic fun runOnMain(source: CompletableOnSubscribe?) = source.runOnMain()
}

@SuppressLint("CheckResult")
fun CompletableOnSubscribe?.runOnIo() {
    // The returned Disposable is dropped, so callers cannot cancel the work.
    Completable.create { emitOnIo(this, it) }.subscribeOnIo().subscribe()
}

@SuppressLint("CheckResult")
fun CompletableOnSubscribe?.runOnMain() {
    Completable.create { emitOnMain(this, it) }.subscribeOnMain().subscribe()
}

private fun emitOnIo(consumer: CompletableOnSubscribe?, emitter: CompletableEmitter) {
    consumer?.subscribe(emitter)
    emitter.onComplete()
}

private fun emitOnMain(consumer: CompletableOnSubscribe?, emitter: CompletableEmitter) {
    consumer?.subscribe(emitter)
    emitter.onComplete()
}

fun Completable.subscribeOnMain(): Completable = this.subscribeOn(AndroidSchedulers.mainThread())

fun Completable.subscribeOnIo(): Completable = this.subscribeOn(Schedulers.io())
