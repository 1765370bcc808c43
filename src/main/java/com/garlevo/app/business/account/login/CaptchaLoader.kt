package com.garlevo.app.business.account.login

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.c
import com.bumptech.glide.load.a
import com.bumptech.glide.load.o.q
import com.bumptech.glide.n.g_2
import com.bumptech.glide.n.l.i_2
import com.garlevo.app.utility.log.LoggerTool

import f.a.r
import f.a.s

object CaptchaLoader {
    @JvmStatic
    fun loadCaptchaImage(fragment: DialogFragment, url: String, iv: ImageView): r<Boolean> {
        LoggerTool.d("加载验证图片")
        return r.a { emitter: s<Boolean> -> loadImageInto(fragment, url, iv, emitter) }
    }

    private fun loadImageInto(
        fragment: DialogFragment,
        url: String,
        iv: ImageView,
        emitter: s<Boolean>
    ) {
        c.a(fragment)
            .a(url)
            .b(object : g_2<Drawable> {
                override fun a(
                    exception: q?,
                    model: Any?,
                    target: i_2<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed load is signalled as false rather than as an error, so subscribers
                    // must check the emitted value.
                    emitter.onSuccess(false)
                    return false
                }

                override fun a(
                    resource: Drawable?,
                    model: Any?,
                    target: i_2<Drawable>?,
                    dataSource: a?,
                    isFirstResource: Boolean
                ): Boolean {
                    emitter.onSuccess(true)
                    return false
                }
            })
            .a(iv)
    }
}
