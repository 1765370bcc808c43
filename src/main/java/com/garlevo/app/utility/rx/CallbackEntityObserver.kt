/*
 * Routes a Single Entity result to caller-supplied callbacks: success goes to successHandler after
 * the loading teardown, and errors reach the interceptor first, with the default error dialog
 * shown only when it returns false.
 */
package com.garlevo.app.utility.rx

import android.content.Context
import android.os.Parcelable
import com.garlevo.app.core.entity.Entity

class CallbackEntityObserver<T : Parcelable>(
    private val callbacks: EntityCallbacks<T>,
    context: Context?,
    message: String?,
    canceledOnTouchOutside: Boolean
) :
    EntityErrorObserver<T>(context, message, canceledOnTouchOutside) {

    override fun onSuccess(t: Entity<T>) {
        super.onSuccess(t)
        callbacks.successHandler(t)
    }

    override fun showError(entity: Entity<T>?, defaultErrorText: String?) {
        if (!callbacks.interceptor(entity, defaultErrorText)) {
            super.showError(entity, defaultErrorText)
        }
    }
}
