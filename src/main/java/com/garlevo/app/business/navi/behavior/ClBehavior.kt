/*
 * A CoordinatorLayout behavior that keeps the bottom margin of overviewButtonView inside a
 * ConstraintLayout in step with the top of a sibling MapExpandView. It rebuilds the margin from a
 * cloned ConstraintSet each time that sibling moves or resizes.
 */
package com.garlevo.app.business.navi.behavior

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.annotation.Keep
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.garlevo.app.business.navi.control.MapExpandView
import com.tianmao.hlcd.R

/**
 * 根据 MapExpandView 的顶部位置调整 overviewButtonView 的底部边距
 */
@Keep
class ClBehavior(context: Context?, attrs: AttributeSet?) :
    CoordinatorLayout.Behavior<ConstraintLayout>(context, attrs) {

    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: ConstraintLayout,
        dependency: View
    ): Boolean {
        // Only a MapExpandView sibling counts as a dependency, so only its changes call
        // onDependentViewChanged.
        return dependency is MapExpandView
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: ConstraintLayout,
        dependency: View
    ): Boolean {
        val set = ConstraintSet()
        set.clone(child);
        // The margin is the distance from the dependency's top up from the child's bottom, in the
        // shared parent's coordinates. For example, a child bottom of 1800 and a map top of 1500
        // give a margin of 300.
        set.setMargin(R.id.overviewButtonView, ConstraintSet.BOTTOM, child.bottom - dependency.top)
        set.applyTo(child)
        // Returning true tells CoordinatorLayout that the child's layout changed.
        return true
    }
}
