/*
 * Plays the given SafeButton's tip slide-in each time an item arrives, through an ObserverLife
 * bound to a Context.
 */
package com.garlevo.app.core.control

import android.content.Context
import com.garlevo.app.utility.rx.ObserverLife

class ShowTipLifeObserver(context: Context, private val button: SafeButton) : ObserverLife<Any>(context) {
    override fun onNext(t: Any) {
        button.animShowTip()
    }
}
