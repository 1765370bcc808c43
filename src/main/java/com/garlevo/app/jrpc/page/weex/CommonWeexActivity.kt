/*
 * Hosts a Weex page and relays its bridge calls. handle forwards every method to
 * WeexNativeBridgePresenter, which onCreate builds from the native view, the BaseWeexDelegate and
 * the intent extras. Each lifecycle callback runs the superclass first, then the delegate, and for
 * pause and resume also the presenter's activity controller. When the activity is embedded in a
 * parent TabActivity, its content is padded below the status bar and Back switches to the first
 * tab.
 */
package com.garlevo.app.jrpc.page.weex

import android.app.TabActivity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent

import com.garlevo.app.jrpc.bridge.JRPCHandler
import com.garlevo.app.jrpc.page.NativeBaseActivity
import com.garlevo.app.jrpc.response.ResponseCallback
import com.garlevo.app.util.DeviceUtils
import com.tianmao.hlcd.R

class CommonWeexActivity : NativeBaseActivity(), JRPCHandler {
    private lateinit var mPresenter: WeexNativeBridgePresenter
    private lateinit var delegate: BaseWeexDelegate
    private lateinit var mNativeView: WeexNativeBridgeView

    override fun initialize() {
    }

    override fun release() {
    }

    override fun handle(method: String, params: Map<String, Any>?, responseExecutor: ResponseCallback?): Boolean {
        // mPresenter is lateinit, so a call arriving before onCreate has assigned it throws.
        return mPresenter.handlerWeexCommand(method, params, responseExecutor)
    }

    override fun isSetStackTop(): Boolean {
        // Gives true only when the activity is not embedded in a parent activity.
        return parent == null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        delegate.onActivityResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Until the Weex page has rendered, Back uses the default behaviour; after that the
        // presenter decides what Back does.
        if (delegate.rendered) {
            mPresenter.handleBack(null)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_common_weex, false)

        mNativeView = WeexNativeBridgeView(this)
        mNativeView.setImmersionBar(immersionBar)
        // Hosted inside a TabActivity: push the content below the status bar
        if (parent != null) {
            val statusBarHeight = DeviceUtils.getStatusBarHeightCompat(selfContext)
            mNativeView.getRootLayout().setPadding(0, statusBarHeight, 0, 0)
        }
        // The delegate must be created before the presenter, because the presenter takes it in its
        // constructor.
        delegate = BaseWeexDelegate(this)
        delegate.create()
        mPresenter = WeexNativeBridgePresenter(mNativeView, delegate, intent.extras)
        mPresenter.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        delegate.destroy()
        mPresenter.release()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Inside a TabActivity, Back selects tab 0 and consumes the event, so onBackPressed is
        // never reached in that case.
        if (keyCode == KeyEvent.KEYCODE_BACK && parent != null) {
            val parent = parent as TabActivity
            parent.tabHost.currentTab = 0
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        delegate.pause()
        mPresenter.nativeActivityController.onPause()
    }

    override fun onResume() {
        super.onResume()
        delegate.resume()
        // On resume, the SMS observer is released before the presenter's callResume and the
        // controller's onResume run.
        mPresenter.releaseSmsObserver()
        mPresenter.callResume()
        mPresenter.nativeActivityController.onResume()
    }

    override fun onStart() {
        super.onStart()
        delegate.start()
    }

    override fun onStop() {
        super.onStop()
        delegate.stop()
    }

    companion object {
        private const val TAG = "CommonWeexActivity"
    }
}
