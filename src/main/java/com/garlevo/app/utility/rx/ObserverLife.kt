/*
 * Binds an Observable subscription to an Android lifecycle: a constructor adds a destroy listener,
 * onSubscribe keeps the Disposable in mD, and ON_DESTROY disposes it if it is not already
 * disposed.
 */
package com.garlevo.app.utility.rx

import android.content.Context
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.Disposable

@Suppress("unused")
abstract class ObserverLife<T> : ObserverSimple<T> {

    protected var mD: Disposable? = null

    /**
     * Safe cast: a null or non-FragmentActivity context adds no listener.
     */
    protected constructor(context: Context?) {
        (context as? FragmentActivity)?.lifecycle?.addObserver(lifecycleObserver)
    }

    protected constructor(fragment: Fragment) {
        fragment.lifecycle.addObserver(lifecycleObserver)
    }

    @CallSuper
    override fun onSubscribe(d: Disposable) {
        this.mD = d
    }

    /**
     * Initialized before either constructor body runs, because Kotlin runs property initializers
     * before secondary constructor bodies.
     */
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            mD?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }

        }
    }
}
