/*
 * Implements every LifeCallback hook as an empty method except onEnterForeground and
 * onEnterBackground. The class stays abstract, so subclasses must supply those two and override
 * only the other hooks they need.
 */
package com.garlevo.app.activity.listener

import android.os.Bundle
import com.garlevo.app.core.base.PageContext

abstract class BaseLifeCallback : LifeCallback {

    override fun onBeforeCreate(page: PageContext?) {

    }

    override fun onCreate(page: PageContext, savedInstanceState: Bundle) {

    }

    override fun onAfterCreate(page: PageContext?, savedInstanceState: Bundle?) {

    }

    override fun onBeforeResume(page: PageContext?) {

    }

    override fun onSaveState(page: PageContext, outState: Bundle) {

    }

    override fun onDestroy(page: PageContext) {

    }
}
