package com.pelnetec.talnenia.ui.read

import androidx.viewpager.widget.ViewPager

/**
 * The catalog panel's page listener: a swipe to another page selects the matching tab, as
 * BookContentsActivity does for its own pager. Kind 0 is the only kind the panel builds.
 */
class CatalogPageChangeListener(private val kind: Int, private val host: BookCatalogFragment2) :
    ViewPager.SimpleOnPageChangeListener() {

    override fun onPageSelected(position: Int) {
        when (kind) {
            0 -> host.selectTab(position)
            else -> throw IllegalArgumentException("unknown CatalogPageChangeListener kind $kind")
        }
    }
}
