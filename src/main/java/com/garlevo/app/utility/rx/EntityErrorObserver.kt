/*
 * Turns a Single failure into an error dialog: onError first runs the parent teardown, then passes
 * any Entity carried by an EntityException, plus the throwable's message, to the overridable
 * showError.
 */
package com.garlevo.app.utility.rx

import android.content.Context
import android.os.Parcelable
import com.garlevo.app.core.entity.Entity
import com.garlevo.app.init.network.EntityException
import com.garlevo.app.util.dialog.DialogUtil

abstract class EntityErrorObserver<T : Parcelable>(
    private val context: Context?,
    message: String?,
    canceledOnTouchOutside: Boolean
) :
    SingleLoading<Entity<T>>(context, message, canceledOnTouchOutside) {

    final override fun onError(e: Throwable) {
        super.onError(e)
        val exception = ((e) as? EntityException)
        // Null when e is not an EntityException or when its entity is not an Entity.
        val entity: Entity<T>? = exception?.entity as? Entity<T>
        showError(entity, e.message)
    }

    open fun showError(entity: Entity<T>?, defaultErrorText: String?) {
        DialogUtil.showConfirmCancelDialog(context, message = defaultErrorText, leftBtnText = "我知道了")
    }
}
