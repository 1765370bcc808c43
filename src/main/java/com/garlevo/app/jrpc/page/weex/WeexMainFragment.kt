/*
 * Weex fragment that loads its page as soon as its view is ready instead of lazily. newInstance
 * turns a Weex URL into router intent extras and uses them as the fragment's arguments.
 */
package com.garlevo.app.jrpc.page.weex

import android.content.Context
import android.view.View

import com.garlevo.app.utility.router.Router

class WeexMainFragment : WeexFragment() {
    override fun isLazyLoad() = false

    override fun onViewReady(root: View) {
        super.onViewReady(root)
        tryLazyLoad()
    }

    companion object {
        fun newInstance(context: Context?, url: String?) = WeexMainFragment().apply {
            val intent = Router.intentOfWeexUrl(url)
            setArguments(intent.extras)
        }
    }
}
