/*
 * Top banner for turn-by-turn navigation. showNavigating hides the loading text and reveals the
 * turn icon, next-road, remaining-trip and close views with a short animated constraint change.
 * setNaviInfo fills those views from an AMap NaviInfo. The close icon's listener and the AMap
 * NextTurnTipView are exposed so the owner can drive them directly.
 */
package com.garlevo.app.business.navi.control

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.amap.api.navi.model.NaviInfo
import com.amap.api.navi.view.NextTurnTipView
import com.garlevo.app.business.navi.map.MapUtil
import com.garlevo.app.core.control.ktx.gone
import com.garlevo.app.core.control.ktx.visible
import com.garlevo.app.databinding.ViewNaviTopBinding
import com.tianmao.hlcd.R

class NaviTopView(context: Context, attrs: AttributeSet?) : ConstraintLayout(
    context,
    attrs
) {
    private lateinit var binding: ViewNaviTopBinding

    init {
        init()
    }

    private fun init() {
        binding = ViewNaviTopBinding.inflate(LayoutInflater.from(context), this)
        setOnClickListener(null)
    }

    /**
     * 开始导航
     */
    fun showNavigating() {
        // Ending any running transition first means the clone below captures settled constraints,
        // and a repeated call does not stack two transitions.
        TransitionManager.endTransitions(this)
        val constraintSet = ConstraintSet()
        // The clone copies every child's current constraints, so only the listed visibility
        // changes differ when the set is applied.
        constraintSet.clone(this)

        constraintSet.gone(R.id.tv_loading)
        constraintSet.visible(
            R.id.nextTurnTipView,
            R.id.tv_distance_next_road,
            R.id.tv_in,
            R.id.tv_name_next_road,
            R.id.tv_distance,
            R.id.tv_time,
            R.id.iv_navi_close
        )

        val transitionSet: TransitionSet = AutoTransition()
        transitionSet.setDuration(150)
        // This must run before applyTo so the visibility change is captured and animated over 150
        // ms instead of jumping.
        TransitionManager.beginDelayedTransition(this, transitionSet)

        constraintSet.applyTo(this)
    }

    val nextTurnTipView: NextTurnTipView
        /**
         * 使用高德自带的这个View的方向图标显示
         */
        get() = binding.nextTurnTipView

    fun setClickCloseListener(clickCloseListener: OnClickListener?) {
        binding.ivNaviClose.setOnClickListener(clickCloseListener)
    }

    /**
     * 更新下一导航点信息
     */
    fun setNaviInfo(naviInfo: NaviInfo) {
        // The road name is shown as given, while all three numeric fields go through MapUtil
        // formatting before styling. The current-step distance is styled with 44 and 20 and white
        // for both, and the trip totals with 22 and 14.
        binding.tvNameNextRoad.text = naviInfo.getNextRoadName()
        binding.tvDistanceNextRoad.text = MapUtil.buildStyledText(
            MapUtil.formatDistance(naviInfo.getCurStepRetainDistance()),
            44, Color.WHITE, 20, Color.WHITE
        )
        binding.tvDistance.text = MapUtil.buildStyledText(
            "剩余 " + MapUtil.formatDistance(naviInfo.getPathRetainDistance()),
            22, Color.WHITE, 14, 0xFF8D8D95.toInt()
        )
        binding.tvTime.text =
            MapUtil.buildStyledText(
                "预计 " + MapUtil.formatDuration(naviInfo.getPathRetainTime()),
                22,
                Color.WHITE,
                14,
                0xFF8D8D95.toInt()
            )
    }
}
