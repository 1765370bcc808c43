/*
 * Kotlin extensions for views, edit fields, paths, paints and view groups. Most accept a nullable
 * receiver and return at once on null. The visibility and enabled helpers compare with the current
 * value first and write only when it differs. addChildList keeps a view group's children in step
 * with a list by reusing, inflating and removing child views.
 */
package com.garlevo.app.core.control.ktx

import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.garlevo.app.core.control.edit.TextWatcherAdapter
import com.garlevo.app.core.control.listener.NoDoubleClickListener
import com.garlevo.app.extensions.CollectionUtils
import com.garlevo.app.util.TouchFeedbackUtils

/**
 * A null field is ignored; otherwise block runs with the new text after every change.
 */
internal fun EditText?.afterTextChanged(block: (Editable) -> Unit) {
    if (this == null) return
    addTextChangedListener(object : TextWatcherAdapter() {
        override fun afterTextChanged(s: Editable) {
            block(s)
        }
    })
}

fun addViewFocus(view: View?) {
    if (view == null) return
    TouchFeedbackUtils.attachTouchFeedback(view)
}

// 设置点击防抖
fun View?.setOnSafeClickListener(block: (View) -> Unit) {
    if (this == null) return
    // NoDoubleClickListener decides which taps reach onNoDoubleClick, and block runs only for
    // those.
    setOnClickListener(object : NoDoubleClickListener() {
        override fun onNoDoubleClick(v: View) = block(v)
    })
}

internal val View.isInvisible: Boolean
    get() = this.visibility == View.INVISIBLE
internal val View.isGone: Boolean
    get() = this.visibility == View.GONE
internal val View.isVisible: Boolean
    get() = this.visibility == View.VISIBLE
fun View?.gone() {
    if (this == null) return
    if (this.isGone) return
    visibility = View.GONE
}
/**
 * false hides the view as GONE, like gone(), never as INVISIBLE.
 */
fun View?.show(shown: Boolean) {
    if (this == null) return
    if (shown && this.isVisible) {
        return
    } else if (!shown && this.isGone) {
        return
    }
    visibility = if (shown) View.VISIBLE else View.GONE
}
fun View?.invisible() {
    if (this == null) return
    if (this.isInvisible) return
    visibility = View.INVISIBLE
}

fun View?.visible() {
    if (this == null) return
    if (this.isVisible) return
    visibility = View.VISIBLE
}

fun View?.enable() = enable(true)
fun View?.disable() = enable(false)

/**
 * Writes isEnabled only when it differs from the current value; enable() and disable() both end
 * here.
 */
fun View?.enable(enabled: Boolean) {
    if (this == null) return
    if (this.isEnabled == enabled) {
        return
    }
    isEnabled = enabled
}

/**
 * Sets region to the path's area, clipped to a rectangle made from the path's exact bounds with
 * each edge cut to an Int by toInt.
 */
fun Path.saveToRegion(region: Region) {
    val rectf = RectF()
    computeBounds(rectf, true)
    region.setPath(
        this, Region(
            rectf.left.toInt(),
            rectf.top.toInt(),
            rectf.right.toInt(),
            rectf.bottom.toInt()
        )
    )
}

/**
 * Offset from the vertical center of the text to its baseline: with top -30 and bottom 10 it gives
 * 40/2 - 10 = 10, so drawing at centerY + 10 centers the text.
 */
fun Paint.textOffset(): Float {
    return fontMetrics.let { (it.bottom - it.top) / 2 - it.bottom }
}

fun Paint.textHeight(): Float {
    return fontMetrics.bottom - fontMetrics.top
}

// Reuses existing children, inflates missing ones and removes the surplus
internal fun <T> ViewGroup.addChildList(
    list: List<T>?,
    layoutId: Int,
    bindData: (itemView: View, index: Int, item: T) -> Unit
) {
    val inflater = LayoutInflater.from(context)
    val listSize = CollectionUtils.safeSize(list)
    val currentChildCount = childCount
    // A null list binds nothing, and children are reused by position, so bindData must reset every
    // part of a reused view.
    list?.forEachIndexed { index, data ->
        val childView = if (index < currentChildCount) {
            getChildAt(index)
        } else {
            // Inflates with attachToRoot false to get the item view itself, then adds it by hand
            // at the end of the group.
            inflater.inflate(layoutId, this, false).apply {
                addView(this)
            }
        }
        bindData(childView, index, data)
    }
    // Removes from the last child down so indices below stay valid: with 5 children and 3 items it
    // removes index 4, then index 3.
    if (listSize < childCount) {
        var i = childCount - 1
        while (i >= listSize) {
            removeViewAt(i--)
        }
    }
}
