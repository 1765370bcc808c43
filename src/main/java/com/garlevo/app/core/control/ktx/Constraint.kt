/*
 * Extension helpers that change view visibility through a ConstraintSet, either directly or with
 * an animation. The anim variants pass a visibility change to startAnimator, which copies the
 * layout's current constraints, applies the change to the copy and animates the layout into the
 * new state. The vararg overloads loop over the ids and call the single-id ConstraintSet helpers
 * at the bottom of the file.
 */
package com.garlevo.app.core.control.ktx

import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager

internal fun ConstraintSet.gone(vararg viewId: Int) = viewId.forEach { gone(it) }
internal fun ConstraintSet.invisible(vararg viewId: Int) = viewId.forEach { invisible(it) }
/**
 * When shown is false, each id becomes GONE, not INVISIBLE.
 */
internal fun ConstraintSet.show(shown: Boolean, vararg viewId: Int) = viewId.forEach { show(shown, it) }
internal fun ConstraintSet.visible(vararg viewId: Int) = viewId.forEach { visible(it) }
/**
 * A call with exactly one id resolves to the non-vararg overload below, so both forms end in the
 * same startAnimator call.
 */
internal fun ConstraintLayout.animGone(@IdRes vararg viewId: Int) = startAnimator { it.gone(*viewId) }
internal fun ConstraintLayout.animShow(shown: Boolean, vararg viewId: Int) = startAnimator { it.show(shown,
    *viewId
) }

internal fun ConstraintLayout.animVisible(@IdRes vararg viewId: Int) = startAnimator { it.visible(*viewId) }

internal fun ConstraintLayout.animGone(@IdRes id: Int)= startAnimator {  it.gone(id) }

internal fun ConstraintLayout.animShow(shown: Boolean, id: Int)  = startAnimator {  it.show(shown, id) }

internal fun ConstraintLayout.animVisible(@IdRes id: Int) = startAnimator {  it.visible(id) }

// Applies the constraint change to a copy of the current layout and animates the transition
internal fun ConstraintLayout.startAnimator(constraintChange: (ConstraintSet) -> Unit) {
    // Ends any transition still running on this layout, so a quick second call starts from the
    // settled state.
    TransitionManager.endTransitions(this)
    ConstraintSet().run {
        // Copies the layout's current constraints, so only the visibility that constraintChange
        // sets differs from what is on screen.
        clone(this@startAnimator)
        constraintChange(this)
        // beginDelayedTransition has to run before applyTo so the transition records the old state
        // and animates over 150 ms; called after it, the change would appear at once.
        AutoTransition().also { set -> set.duration = 150 }
            .let { TransitionManager.beginDelayedTransition(this@startAnimator, it) }
        applyTo(this@startAnimator)
    }
}
internal fun ConstraintSet.gone(id: Int) = setVisibility(id, ConstraintSet.GONE)

internal fun ConstraintSet.invisible(id: Int) = setVisibility(id, ConstraintSet.INVISIBLE)

internal fun ConstraintSet.show(shown: Boolean, id: Int) =
    setVisibility(id, if (shown) ConstraintSet.VISIBLE else ConstraintSet.GONE)

internal fun ConstraintSet.visible(id: Int) = setVisibility(id, ConstraintSet.VISIBLE)
