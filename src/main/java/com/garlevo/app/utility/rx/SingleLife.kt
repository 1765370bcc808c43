/*
 * Binds a Single subscription to an Android lifecycle: a constructor registers a destroy listener,
 * onSubscribe records the Disposable after SingleSimple's logging, and ON_DESTROY disposes it if
 * it is still live, stopping the Single.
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

/**
 * 生命周期可管理的SingleSimple
 */
abstract class SingleLife<T> : SingleSimple<T> {

    /**
     * Only a FragmentActivity supplies a lifecycle; any other context, or null, registers nothing.
     */
    protected constructor(context: Context?) {
        if (context is FragmentActivity) {
            context.lifecycle.addObserver(lifecycleObserver)
        }
    }

    protected constructor(fragment: Fragment) {
        fragment.lifecycle.addObserver(lifecycleObserver)
    }

    protected var disposable: Disposable? = null
        private set

    /**
     * 记录disposable
     */
    override fun onSubscribe(d: Disposable) {
        super.onSubscribe(d)
        this.disposable = d
    }

    /**
     * 生命周期感应器
     */
    private val lifecycleObserver = object : LifecycleObserver {
        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        fun onDestroy(owner: LifecycleOwner) {
            disposable?.let {
                if (!it.isDisposed) {
                    it.dispose()
                }
            }
        }
    }
}
