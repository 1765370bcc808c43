/*
 * Shows the about screen. The title is built from the app name, the description comes from
 * PersonalConfigManager and the version text is fixed. Below these, it fills a container with one
 * tappable row per configured about-info entry, then adds a battery-whitelist row.
 */
package com.garlevo.app.business

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.garlevo.app.AppConstants
import com.garlevo.app.configure.PersonalConfigManager
import com.garlevo.app.configure.entity.PersonalConfig
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.core.control.ktx.show
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.core.control.listener.NoDoubleClickListener
import com.garlevo.app.databinding.AboutInfoItemBinding
import com.garlevo.app.databinding.ActivityAboutBinding
import com.garlevo.app.util.PermissionUtil
import com.garlevo.app.utility.router.Router

@HLActivityConfig(isImmersionBarEnabled = false)
class AboutActivity : BaseBindActivity<ActivityAboutBinding>() {

    override fun initView(savedInstanceState: Bundle?) {
        val name = AppConstants.appName
        titleBar.setTitle("关于$name")
        binding.hangbanAbout.text = PersonalConfigManager.getInstance().getAppInfoDesc()
        binding.txtVersion.text = "1.9"

        populateAboutInfo()
    }

    private fun populateAboutInfo() {
        // A null list returns here, leaving the container's layout children in place. The battery
        // row is then never added either.
        val aboutInfoConfigs =
            PersonalConfigManager.getInstance().getAboutInfoConfigList() ?: return
        if (aboutInfoConfigs.isEmpty())
            return
        // Clears the container first so the rows built from config replace whatever the layout
        // held.
        binding.layContainer.removeAllViews()
        addAboutItems(aboutInfoConfigs)
    }

    private fun addAboutItems(aboutInfoConfigs: List<PersonalConfig.AboutInfoConfig>) {
        for (it in aboutInfoConfigs) {
            // Inflated with attachToRoot false. Each row is then added with explicit full-width,
            // wrap-height params.
            val inflate = AboutInfoItemBinding.inflate(
                LayoutInflater.from(selfContext), binding.layContainer, false
            )
            inflate.txtMainTitle.text = it.mainTitle ?: ""
            // The subtitle is hidden when it is null or empty, so a row with no subtitle shows
            // only its main title.
            inflate.txtSubTitle.show(!it.subTitle.isNullOrEmpty())
            inflate.txtSubTitle.text = it.subTitle ?: ""
            // NoDoubleClickListener filters rapid repeat taps. A tap hands the entry's actionUrl
            // to Router.
            inflate.root?.setOnClickListener(object : NoDoubleClickListener() {
                override fun onNoDoubleClick(v: View) {
                    Router.handleUrl(it.actionUrl, selfContext)
                }
            })
            binding.layContainer.addView(
                inflate.root,
                LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
            )
        }
        // 增加电池优化白名单
        val inflate = AboutInfoItemBinding.inflate(
            LayoutInflater.from(selfContext), binding.layContainer, false
        )
        inflate.txtMainTitle.text = "电池优化白名单"
        inflate.root?.setOnClickListener(object : NoDoubleClickListener() {
            override fun onNoDoubleClick(v: View) {
                PermissionUtil.openBatteryWhitelistSettings(selfContext)
            }
        })
        // The battery row makes its divider line visible explicitly.
        inflate.viewLine.visible()
        binding.layContainer.addView(
            inflate.root,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
    }
}
