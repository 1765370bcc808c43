/*
 * Builds the privacy-policy consent panel. It inflates its layout, titles it with the app name,
 * turns the two bracketed titles in the protocol text into clickable links and reports button
 * presses as an integer code to onButtonClickListener. Links open through Router with this view's
 * context and are drawn in the theme color.
 */
package com.garlevo.app.utility.protocol.control

import android.content.Context
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.garlevo.app.core.control.edit.span.HlLinkURLSpan
import com.garlevo.app.AppConstants
import com.garlevo.app.databinding.ViewUserProtocolBinding
import com.garlevo.app.utility.router.Router
import com.tianmao.hlcd.R

/**
 * @作用 用户隐私政策View
 */
class UserProtocolView(context: Context) : ConstraintLayout(context) {

    private lateinit var binding: ViewUserProtocolBinding
    var onButtonClickListener : OnButtonClickListener? = null

    init {
        init()
    }

    private fun onCancelClick(v: View) {
        // Cancel reports 1; if no listener is set, the press is ignored.
        onButtonClickListener?.onButtonClick(1)
    }

    private fun onConfirmClick(v: View) {
        // Confirm reports 0.
        onButtonClickListener?.onButtonClick(0)
    }

    fun interface OnButtonClickListener {
        fun onButtonClick(buttonType: Int)

        companion object Holder {

        }
    }

    private fun init() {
        // Passing this as the root attaches the layout's children directly to this view.
        binding = ViewUserProtocolBinding.inflate(LayoutInflater.from(context), this)
        binding.tvTitle.text = "${AppConstants.appName}隐私政策"
        // Needed so taps on the link spans are dispatched; without it the links would be colored
        // but not clickable.
        binding.tvUserProtocol.movementMethod = LinkMovementMethod.getInstance()
        setupProtocolLinks()
        binding.tvCancel.setOnClickListener { this.onCancelClick(it) }
        binding.tvConfirm.setOnClickListener { this.onConfirmClick(it) }
        setBackgroundResource(R.drawable.white_radius8)
    }

    private fun setupProtocolLinks() {
        // The source is the text the layout gave tvUserProtocol; spans are added to a copy, which
        // is written back at the end.
        val protocolText = binding.tvUserProtocol.text.toString()
        val spannableString = SpannableString(protocolText)


        // 6 is the length of the bracketed title including both brackets, so the whole title
        // becomes the link.
        val privacyStart = protocolText.indexOf("《隐私政策》")
        spannableString.setSpan(
            UrlLinkSpan("http://statement.example/saas/statement/app/secret"),
            privacyStart, privacyStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        val serviceStart = protocolText.indexOf("《服务协议》")
        spannableString.setSpan(
            UrlLinkSpan("http://statement.example/saas/statement/service/app/agreement"),
            serviceStart, serviceStart + 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        binding.tvUserProtocol.text = spannableString
    }

    // 自定义URL点击链接
    inner class UrlLinkSpan(url: String?) : HlLinkURLSpan(
        { Router.handleUrl(url, context) }
    ) {
        // super runs first so the color set afterwards overrides it, drawing links in the theme
        // color.
        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = context.resources.getColor(R.color.theme)
        }
    }
}
