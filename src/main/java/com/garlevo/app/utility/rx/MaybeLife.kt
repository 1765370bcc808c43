/*
 * Ties a Maybe subscription to an Android lifecycle: a constructor registers a destroy listener,
 * onSubscribe records the Disposable, and on ON_DESTROY that Disposable is disposed unless it is
 * already disposed.
 */
package com.garlevo.app.utility.rx

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import io.reactivex.disposables.Disposable

abstract class MaybeLife<T> : MaybeSimple<T> {

    /**
     * A null or non-FragmentActivity context registers no listener.
     */
    protected constructor(context: Context?) {
        if (context is FragmentActivity) {
            context.lifecycle.addObserver(lifecycleObserver)
        }
    }

    protected constructor(fragment: Fragment) {
        fragment.lifecycle.addObserver(lifecycleObserver)
    }
    /**
     * Usable in the constructors above because property initializers run before secondary
     * constructor bodies.
     */
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            if (disposable?.isDisposed == false) {
                disposable?.dispose()
            }
        }
    }

    protected var disposable: Disposable? = null
        private set

    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        this.disposable = d
    }
}
