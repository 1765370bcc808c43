/*
 * Declares the hooks a page observer receives, from before creation through resume, state saving
 * and destruction, plus app-wide foreground and background transitions; several hooks accept a
 * null page.
 */
package com.garlevo.app.activity.listener

import android.app.Activity
import android.os.Bundle
import com.garlevo.app.core.base.PageContext

interface LifeCallback {
    fun onBeforeCreate(page: PageContext?)

    fun onCreate(page: PageContext, savedInstanceState: Bundle)

    fun onAfterCreate(page: PageContext?, savedInstanceState: Bundle?)

    fun onBeforeResume(page: PageContext?)

    fun onSaveState(page: PageContext, outState: Bundle)

    fun onDestroy(page: PageContext)

    fun onEnterForeground(page: PageContext?, time: Long)

    fun onEnterBackground(activity: Activity)
}
