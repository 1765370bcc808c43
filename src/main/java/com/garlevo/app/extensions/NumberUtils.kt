package com.garlevo.app.extensions

import com.garlevo.app.util.DensityUtils

/**
 * Treats the receiver as dp and converts it through DensityUtils.
 */
fun Number.toFloatScaled(): Float = DensityUtils.dpToPx(this.toFloat())

fun Number.toIntScaled(): Int = DensityUtils.dpToPxInt(this.toFloat())
