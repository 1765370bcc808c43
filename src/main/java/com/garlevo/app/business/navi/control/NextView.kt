/*
 * Panel with a close button and a jump link for the next order, both wired by setCloseListener.
 * Close goes straight to the caller's listener. Jump reads the order-next URL from the
 * WeexUrlConfigManager config and hands it to Router, and does nothing when that URL is null.
 */
package com.garlevo.app.business.navi.control

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.garlevo.app.configure.WeexUrlConfigManager
import com.garlevo.app.databinding.ViewNextOrderBinding
import com.garlevo.app.utility.router.Router

class NextView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {

    private lateinit var binding: ViewNextOrderBinding

    init {
        init()
    }

    private fun init() {
        binding = ViewNextOrderBinding.inflate(LayoutInflater.from(context), this)
        setOnClickListener(null)
    }

    fun setCloseListener(listener: OnClickListener) {
        binding.tvClose.setOnClickListener(listener)

        binding.tvJump.setOnClickListener {
            val url = WeexUrlConfigManager.getInstance().config.getOrderNext()
            if (url != null) {
                Router.handleUrl(url, context)
            }
        }
    }
}
