/*
 * Builds the body of a confirm/cancel dialog from an inflated template with a title, message,
 * confirm and cancel buttons and a close icon. The binding is created in init, so every setter can
 * be called right after construction. Empty title or cancel text hides that control. Empty confirm
 * text falls back to a default label, so that button always shows text.
 */
package com.garlevo.app.utility.dialog.control

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.garlevo.app.core.control.ktx.addViewFocus
import com.garlevo.app.core.control.ktx.show
import com.garlevo.app.databinding.DialogConfirmTemplateBinding
import com.garlevo.app.util.TextUtil

internal class ConfirmCancelView(context: Context) : FrameLayout(context) {

    private lateinit var binding: DialogConfirmTemplateBinding

    init {
        initViews()
    }

    private fun initViews() {
        binding = DialogConfirmTemplateBinding.inflate(
            LayoutInflater.from(context),
            this,
            true
        ).apply {
            // Registers the three clickable controls with addViewFocus.
            addViewFocus(tvConfirm)
            addViewFocus(tvCancel)
            addViewFocus(ivClose)
        }
    }

    fun setConfirm(text: CharSequence?, l: View.OnClickListener?) {
        binding.tvConfirm.apply {
            this.text = if (text.isNullOrEmpty()) {
                "确定"
            } else {
                text
            }
            setOnClickListener(l)
        }
    }

    fun setMessage(text: CharSequence?) {
        binding.tvPrompt.apply {
            this.text = text
        }
    }

    fun setTitle(text: String?) {
        binding.tvTitle.apply {
            show(!text.isNullOrEmpty())
            // Titles are converted to half-width characters before display.
            this.text = TextUtil.toHalfWidth(text)
        }
    }

    fun setCancel(text: CharSequence?, l: View.OnClickListener?) {
        binding.tvCancel.apply {
            // With empty text the button is hidden, but it still gets the default label and the
            // listener, so it works if shown later.
            show(!text.isNullOrEmpty())
            this.text = if (text.isNullOrEmpty()) "取消" else text
            setOnClickListener(l)
        }
    }

    fun setCloseVisible(visible: Boolean, l: View.OnClickListener?) {
        binding.ivClose.apply {
            show(visible)
            setOnClickListener(l)
        }
    }


}
