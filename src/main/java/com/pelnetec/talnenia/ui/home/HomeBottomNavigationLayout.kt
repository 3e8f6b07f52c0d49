/*
 * A bottom bar with shelf, store and mine tabs and an unread-message dot on the mine tab. Taps are
 * forwarded to the HomeMainActivity set as onTabSelectListener; the bar does not change its own
 * highlight on a tap. The highlight changes only through setCurrentTabUI, which tracks currentTab
 * starting from HomeTab.EMPTY.
 */
package com.pelnetec.talnenia.ui.home

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.ralterix.lib.widget.group.GroupImageTextLayout
import com.ralterix.lib.widget.view.DotView
import com.pelnetec.talnenia.R
import home.HomeTab
import home.OnTabSelectListener

class HomeBottomNavigationLayout(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs), View.OnClickListener {

    var onTabSelectListener: OnTabSelectListener? = null
    var currentTab = HomeTab.EMPTY

    val shelfTab: GroupImageTextLayout
    val storeTab: GroupImageTextLayout
    val mineTab: GroupImageTextLayout
    val unreadMessageDot: DotView

    init {
        View.inflate(context, R.layout.widget_home_bottom_navigation_layout, this)
        shelfTab = findViewById(R.id.bottom_tab_book_shelf_Layout)
        storeTab = findViewById(R.id.bottom_tab_book_store_Layout)
        mineTab = findViewById(R.id.bottom_tab_mine_Layout)
        unreadMessageDot = findViewById(R.id.bottom_tab_mine_unread_message_View)

        shelfTab.setOnClickListener(this)
        storeTab.setOnClickListener(this)
        mineTab.setOnClickListener(this)
    }

    /**
     * A tap with no listener set does nothing. A listener that is not a HomeMainActivity fails the
     * cast with a ClassCastException.
     */
    override fun onClick(v: View) {
        if (v == shelfTab) {
            val tab = onTabSelectListener
            if (tab != null) {
                (tab as HomeMainActivity).selectTab(HomeTab.SHELF)
                return
            }
        } else if (v == this.storeTab) {
            val tab2 = this.onTabSelectListener
            if (tab2 != null) {
                (tab2 as HomeMainActivity).selectTab(HomeTab.STORE)
                return
            }
        } else if (v == this.mineTab) {
            val tab3 = this.onTabSelectListener
            if (tab3 != null) {
                (tab3 as HomeMainActivity).selectTab(HomeTab.MINE)
                return
            }
        }
    }

    fun setDotViewShowState(show: Boolean) {
        // A hidden dot is GONE, so it takes no space.
        unreadMessageDot.setVisibility(if (show) View.VISIBLE else View.GONE)
    }

    fun setCurrentTabUI(tab: HomeTab) {
        // Asking again for the tab already shown does nothing. Otherwise all three tabs are
        // cleared, and EMPTY leaves every tab unselected.
        if (tab != currentTab) {
            shelfTab.setSelectStatus(false)
            storeTab.setSelectStatus(false)
            mineTab.setSelectStatus(false)
            currentTab = tab
            if (currentTab == HomeTab.EMPTY) {
                return
            }
            (when (currentTab) {
                HomeTab.SHELF -> shelfTab
                HomeTab.MINE -> mineTab
                else -> storeTab
            }).setSelectStatus(true)
        }
    }
}
