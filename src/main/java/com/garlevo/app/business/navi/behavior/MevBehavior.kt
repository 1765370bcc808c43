/*
 * A CoordinatorLayout behavior that keeps its child directly above a sibling MapExpandView, so the
 * child's bottom edge stays on the view's top edge whenever it moves or resizes.
 */
package com.garlevo.app.business.navi.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.garlevo.app.business.navi.control.MapExpandView

/**
 * 使 child 始终紧贴在 MapExpandView 的上方
 */
@Keep
class MevBehavior(context: Context?, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<View>(context, attrs) {

    override fun layoutDependsOn(parent: CoordinatorLayout, child: View, dependency: View): Boolean {
        return dependency is MapExpandView
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: View,
        dependency: View
    ): Boolean {
        // With the dependency's top at 1500 and a child height of 120, y becomes 1380. This sets
        // the drawn position, not the layout bounds.
        child.y = (dependency.top - child.height).toFloat()
        return true
    }
}
