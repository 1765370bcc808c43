/*
 * Slides a TextView in from the left each time an item arrives: it is shifted left by its own
 * width, made visible, then animated back to its resting place over 500 ms, like the inner step of
 * SafeButton.animShowTip.
 */
package com.garlevo.app.core.control

import android.content.Context
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.TextView
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.utility.rx.ObserverLife

class TipSlideLifeObserver(context: Context, private val view: TextView) :
    ObserverLife<Any>(context) {
    override fun onNext(t: Any) {
        view.translationX = -view.width.toFloat()
        view.visible()
        view.animate()
            .setInterpolator(AccelerateDecelerateInterpolator())
            .setDuration(500)
            .translationX(0f)
            .start()
    }
}
