/*
 * Shows a coupon screen with three tabs over a ViewPager whose pages come from CouponPagerAdapter.
 * onCreate finds the views, picks the color for unselected tabs from the theme, attaches the pager
 * adapter and listeners, and marks tab 0. Each tab child gets an ActionClickListener built with
 * the pager, its index and the tab layout. Page changes go to the tab layout's own listener and to
 * a PageSelectedListener that receives this activity. highlightTab recolors the three tab labels
 * and relies on defaultTabColor being set first.
 */
package com.pelnetec.talnenia.ui.user

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import app.tts4.BaseActivity
import app.tts4.TtsConfig
import com.ralterix.lib.widget.view.TabLinearLayout
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.read.PageSelectedListener
import com.pelnetec.talnenia.ui.widgets.CommTopTitleLayout
import app.booknote.CouponPagerAdapter
import app.ui.recycler.ActionClickListener

class CouponCenterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Color for tabs that are not highlighted; onCreate replaces this default according to the
     * theme before highlightTab first reads it.
     */
    private var defaultTabColor = Color.BLACK
    private lateinit var tabLinearLayout: TabLinearLayout
    private lateinit var viewPager: ViewPager
    private lateinit var activeTabTextView: TextView
    private lateinit var usedTabTextView: TextView
    private lateinit var expiredTabTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When redirectIfRestricted returns true, onCreate stops here, so no layout is set and the
        // lateinit views stay unassigned.
        if (redirectIfRestricted()) return
        setContentView(R.layout.activity_coupon_center_layout)
        val couponCenterTopTitleLayout =
            findViewById(R.id.coupon_center_top_title_Layout) as CommTopTitleLayout
        tabLinearLayout =
            findViewById(R.id.coupon_center_TabLinearLayout) as TabLinearLayout
        activeTabTextView =
            findViewById(R.id.coupon_center_tab_active_TextView) as TextView
        usedTabTextView =
            findViewById(R.id.coupon_center_tab_used_TextView) as TextView
        expiredTabTextView =
            findViewById(R.id.coupon_center_tab_expired_TextView) as TextView
        viewPager =
            findViewById(R.id.coupon_center_content_ViewPager) as ViewPager
        defaultTabColor = if (TtsConfig.isLightTheme()) {
            Color.BLACK
        } else {
            Color.parseColor("#A0FFFFFF")
        }
        val adapter = CouponPagerAdapter(supportFragmentManager)
        viewPager.adapter = adapter
        viewPager.addOnPageChangeListener(tabLinearLayout.pageChangeListener)
        // Each child of the tab layout gets a listener built with its own position, so the child
        // order in the layout fixes the index each listener holds.
        if (tabLinearLayout.childCount > 0) {
            for (index in 0 until tabLinearLayout.childCount) {
                tabLinearLayout.getChildAt(index)
                    .setOnClickListener(ActionClickListener(viewPager, index, tabLinearLayout, 0))
            }
        }
        // Colors the labels for the first page before any page-change event arrives.
        highlightTab(0)
        viewPager.addOnPageChangeListener(PageSelectedListener(1, this@CouponCenterActivity))
    }

    /**
     * Gives the label for tabIndex the highlight color and defaultTabColor to the other two; only
     * 0, 1 and 2 are handled, and any other index leaves every label as it was.
     */
    fun highlightTab(tabIndex: Int) {
        when (tabIndex) {
            0 -> {
                activeTabTextView.setTextColor(Color.parseColor("#FF8A00"))
                usedTabTextView.setTextColor(defaultTabColor)
                expiredTabTextView.setTextColor(defaultTabColor)
            }
            1 -> {
                usedTabTextView.setTextColor(Color.parseColor("#FF8A00"))
                activeTabTextView.setTextColor(defaultTabColor)
                expiredTabTextView.setTextColor(defaultTabColor)
            }
            2 -> {
                expiredTabTextView.setTextColor(Color.parseColor("#FF8A00"))
                usedTabTextView.setTextColor(defaultTabColor)
                activeTabTextView.setTextColor(defaultTabColor)
            }
        }
    }

    override fun onClick(v: View) {
    }
}
