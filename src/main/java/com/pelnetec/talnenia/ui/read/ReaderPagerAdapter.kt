/*
 * Pager adapter for BookCatalogFragment2 in which page 0 is always bookListFragment, asserted
 * non-null. The second page, tabState, exists only when the host has catalog items.
 */
package com.pelnetec.talnenia.ui.read

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter as p1_2

class ReaderPagerAdapter(private val host: BookCatalogFragment2, fragmentManager: FragmentManager) : p1_2(fragmentManager) {

    override fun getCount(): Int = if (host.hasCatalogItems()) 2 else 1

    override fun getItem(position: Int): Fragment = if (position == 0) host.bookListFragment!! else host.tabState
}
