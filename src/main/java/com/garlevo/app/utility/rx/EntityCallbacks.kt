/*
 * Holds the two hooks CallbackEntityObserver calls; by default they do nothing and never intercept
 * errors.
 */
package com.garlevo.app.utility.rx

import android.os.Parcelable
import com.garlevo.app.core.entity.Entity

class EntityCallbacks<T : Parcelable> {

    var successHandler: (Entity<T>) -> Unit = { }

    var interceptor: (Entity<T>?, String?) -> Boolean = { _, _ -> false }
}
