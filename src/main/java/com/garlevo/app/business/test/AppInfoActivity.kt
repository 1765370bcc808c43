/*
 * Debug screen: a command typed into the input box, or filled in by tapping one of the preset text
 * views, goes to AppInfoViewModel when commit is pressed. Whatever text the view model publishes
 * through infoLiveData is shown in the result view. The title bar's menu button opens the QR
 * scanner instead.
 */
package com.garlevo.app.business.test

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.garlevo.app.business.scan.ScanQRCodeActivity
import com.garlevo.app.core.annotation.HLActivityConfig
import com.garlevo.app.core.base.BaseBindActivity
import com.garlevo.app.databinding.ActivityAppTestBinding

@HLActivityConfig(isImmersionBarEnabled = false)
class AppInfoActivity : BaseBindActivity<ActivityAppTestBinding>() {

    private lateinit var viewModel: AppInfoViewModel

    override fun shouldInit(savedInstanceState: Bundle?, bundle: Bundle?): Boolean {
        // Created here because BaseActivity.onCreate calls shouldInit before initView, and
        // initView already uses viewModel. Returning true lets setup continue; false would finish
        // the activity.
        viewModel = ViewModelProvider(this).get(AppInfoViewModel::class.java)
        return true
    }

    override fun initView(savedInstanceState: Bundle?) {
        val bar = titleBar
        bar.setTitle("调试")
        bar.setMenu1Text("扫一扫")
        bar.setMenu1Visibility(View.VISIBLE)

        bar.setMenu1ClickListener { onScanClick(it) }

        // 绑定提交按钮
        binding.btnCommit.setOnClickListener { onCommitClick(it) }
        // 绑定快速输入
        binding.tvTesturl.setOnClickListener { onTestUrlClick(it) }
        binding.tvGetClientInfo.setOnClickListener { onClientInfoClick(it) }

        // 监听输出
        viewModel.infoLiveData.observe(this) {
            showResult(it)
        }
    }

    /**
     * 扫一扫
     */
    private fun onScanClick(view: View) {
        ScanQRCodeActivity.launch(selfContext, null)
    }

    /**
     * 点击提交按钮，处理用户输入命令
     */
    private fun onCommitClick(view: View) {
        viewModel.handleCommand(binding.suggestEdt.text.toString())
    }

    /**
     * 显示结果的地方
     */
    private fun showResult(result: String?) {
        binding.tvResult.text = result
    }

    /**
     * 点击测试url
     */
    private fun onTestUrlClick(view: View) {
        // Copies the tapped view's own text into the input box as a ready-made command. The cast
        // yields null text if the view is not a TextView.
        binding.suggestEdt.setText((view as? TextView)?.text)
    }

    /**
     * 填入获取客户端信息的命令
     */
    private fun onClientInfoClick(view: View) {
        binding.suggestEdt.setText((view as? TextView)?.text)
    }
}
