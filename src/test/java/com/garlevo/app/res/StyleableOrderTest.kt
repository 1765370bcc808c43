/*
 * Pins the position at which each custom view reads an attribute inside its generated styleable
 * array, comparing the attribute id found there with the expected R.attr.
 */
package com.garlevo.app.res

import com.tianmao.hlcd.R
import org.junit.Assert.assertEquals
import org.junit.Test

/** The views read these styleables by index: each index must land on the attribute the code means. */
class StyleableOrderTest {
    /**
     * Each pair is index to attribute id; a mismatch reports the index, and an index past the end
     * of the array throws instead.
     */
    private fun check(styleable: IntArray, vararg attrs: Pair<Int, Int>) = attrs.forEach { (i, attr) -> assertEquals("index $i", attr, styleable[i]) }

    @Test
    fun indicesReadByTheViewsHitTheirAttributes() {
        check(R.styleable.HBTitleBar, 0 to R.attr.hb_bar_background, 1 to R.attr.hb_bar_bg_style, 2 to R.attr.hb_menu1_icon_left,
            3 to R.attr.hb_menu1_is_hide, 4 to R.attr.hb_menu1_text, 5 to R.attr.hb_title_text)
        check(R.styleable.SlideButton, 0 to R.attr.sb_img_margin, 1 to R.attr.sb_img_normal, 2 to R.attr.sb_img_on_done,
            3 to R.attr.sb_img_pressed, 4 to R.attr.sb_is_auto_slide)
        // Only indices 0 and 3 are pinned for this styleable; its other entries are not checked.
        check(R.styleable.WaitAniLayout, 0 to R.attr.wa_duration, 3 to R.attr.wa_scale)
        check(R.styleable.RotateImageView, 0 to R.attr.riv_angle)
    }
}
