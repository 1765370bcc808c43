/*
 * Top panel of the route-planning map, which inflates its own layout and switches between a
 * planning state and a result state. showPlanning shows a planning message and hides the distance
 * line and both start-navigation controls. showRouteResult fills the address and a styled distance
 * and duration line, then reveals those three views again. Taps on either the start icon or the
 * start text go to the one shared jumpToNaviListener, and nothing happens while it is null.
 */
package com.garlevo.app.business.navi.control

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.garlevo.app.business.navi.entry.AMapRouteResult
import com.garlevo.app.business.navi.map.MapUtil
import com.garlevo.app.core.control.ktx.animGone
import com.garlevo.app.core.control.ktx.animVisible
import com.garlevo.app.databinding.ViewMapTopBinding
import com.tianmao.hlcd.R

class MapTopView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    ConstraintLayout(context, attrs) {

    private lateinit var binding: ViewMapTopBinding

    var jumpToNaviListener: OnClickListener? = null

    init {
        init()
        binding.ivStartNavi.setOnClickListener {
            jumpToNaviListener?.onClick(binding.ivStartNavi)
        }
        binding.tvStartNavi.setOnClickListener {
            jumpToNaviListener?.onClick(binding.tvStartNavi)
        }
    }

    private fun init() {
        binding = ViewMapTopBinding.inflate(LayoutInflater.from(context), this)
        // Setting even a null click listener makes the panel clickable, so taps on its empty areas
        // are consumed instead of reaching views underneath.
        setOnClickListener(null)
    }

    fun showPlanning() {
        binding.tvAddress.text = "正在规划线路…"
        animGone(R.id.tv_distance, R.id.iv_start_navi, R.id.tv_start_navi)
    }

    fun showRouteResult(address: String?, routeResult: AMapRouteResult) {
        binding.tvAddress.text = address
        val distance = MapUtil.buildStyledText(
            "剩余  ${routeResult.distanceStr}  ${routeResult.durationStr}",
            22, Color.WHITE, 14, 0xFF8D8D95.toInt()
        )
        binding.tvDistance.text = distance

        animVisible(R.id.tv_distance, R.id.iv_start_navi, R.id.tv_start_navi)
    }

}
