package com.pelnetec.talnenia.ui.read

import androidx.viewpager.widget.ViewPager
import com.pelnetec.talnenia.ui.user.CouponCenterActivity

/**
 * Page-change listener of a tabbed screen; [kind] says which screen [target] is. Kind 1: the
 * coupon centre, whose tab labels follow the selected page.
 */
class PageSelectedListener(val kind: Int, val target: Any) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        when (kind) {
            1 -> (target as CouponCenterActivity).highlightTab(position)
            else -> throw IllegalArgumentException("kind $kind")
        }
    }
}
