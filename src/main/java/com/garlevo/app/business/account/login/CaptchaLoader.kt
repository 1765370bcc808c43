/*
 * Wraps one Glide image load in an RxJava Single<Boolean> that reports whether the image at the
 * given URL reached the ImageView. loadCaptchaImage only builds the Single; the Glide request is
 * made inside Single.create, so nothing loads until subscription. loadImageInto ties the request
 * to the fragment and completes the emitter from the listener callbacks.
 */
package com.garlevo.app.business.account.login

import android.graphics.drawable.Drawable
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.garlevo.app.utility.log.LoggerTool

import io.reactivex.Single
import io.reactivex.SingleEmitter

object CaptchaLoader {
    @JvmStatic
    fun loadCaptchaImage(fragment: DialogFragment, url: String, iv: ImageView): Single<Boolean> {
        LoggerTool.d("加载验证图片")
        // Each subscription runs the create block again, so subscribing twice starts two separate
        // Glide requests into the same ImageView.
        return Single.create { emitter: SingleEmitter<Boolean> -> loadImageInto(fragment, url, iv, emitter) }
    }

    private fun loadImageInto(
        fragment: DialogFragment,
        url: String,
        iv: ImageView,
        emitter: SingleEmitter<Boolean>
    ) {
        Glide.with(fragment)
            .load(url)
            .listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    exception: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean {
                    // A failed load is emitted as false rather than as an error, so subscribers
                    // see it on the success path. Returning false lets Glide still pass the
                    // failure on to the target.
                    emitter.onSuccess(false)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    // Returning false leaves Glide to set the drawable on the ImageView as usual.
                    emitter.onSuccess(true)
                    return false
                }
            })
            .into(iv)
    }
}
