package com.garlevo.app.extensions

import com.garlevo.app.util.DensityUtils

object NumberUtils {
/**
 * Treats the argument as dp and converts it through DensityUtils.
 */
@JvmStatic
fun toFloatScaled(dp: Number): Float = DensityUtils.dpToPx(dp.toFloat())

@JvmStatic
fun toIntScaled(dp: Number): Int = DensityUtils.dpToPxInt(dp.toFloat())
}
