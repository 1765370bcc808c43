/*
 * Lets a view receive its presenter, typed by T.
 */
package com.garlevo.app.mvp

interface MvpView<T> {
    fun setPresenter(presenter: T)
}
