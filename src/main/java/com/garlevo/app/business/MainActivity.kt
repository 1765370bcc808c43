package com.garlevo.app.business

import android.content.Intent
import android.os.Bundle
import com.garlevo.app.business.push.PushManager
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.core.annotation.BusId
import com.garlevo.app.core.base.BaseFragmentActivity
import com.garlevo.app.core.entity.VersionNew
import com.garlevo.app.databinding.ActivityMainBinding
import com.garlevo.app.jrpc.page.weex.WeexMainFragment
import com.garlevo.app.utility.manager.lib.EventParams
import com.garlevo.app.utility.router.Router
import com.garlevo.app.utility.version.UpdateHelper
import com.tianmao.hlcd.R

/**
 * 主页：承载主页Weex页面，处理启动时转来的链接和推送，检查版本更新
 */
@BusId(eventId = ["MODULE_COMMON_EVENT_NEW_VERSION_SHOW_DIALOG"])
class MainActivity : BaseFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The Weex page sets up the status bar itself.
        setContentView(ActivityMainBinding.inflate(layoutInflater).root, false)
        if (savedInstanceState == null) {
            val url = WeexUrlConfigManager.getInstance().config.mainWeexUrl
            supportFragmentManager.beginTransaction()
                .replace(R.id.fl, WeexMainFragment.newInstance(this, url))
                .commit()
            handleLaunch(intent)
        }
        UpdateHelper.checkUpdate(this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleLaunch(intent)
    }

    /**
     * A deep link or push payload forwarded by the splash or login page is routed from here.
     */
    private fun handleLaunch(intent: Intent?) {
        val data = intent?.dataString
        if (!data.isNullOrEmpty()) {
            Router.handleUrl(data, this)
        }
        val body = intent?.getStringExtra("body")
        if (!body.isNullOrEmpty()) {
            PushManager.onPushLaunch(body)
        }
    }

    override fun handleEvent(eventId: String, result: EventParams?) {
        super.handleEvent(eventId, result)
        val version = result?.get("INTENT_EXTRA_VERSION_UP") as? VersionNew ?: return
        UpdateHelper.showUpdateDialog(this, version)
    }

    /**
     * The main page is the home of the task: back sends the app to the background.
     */
    override fun onBackPressed() {
        moveTaskToBack(true)
    }
}
