package home

import com.pelnetec.talnenia.ui.home.HomeMainActivity

/**
 * Receives the taps on the home screen's bottom navigation; [selectTab] shows the tapped tab (the
 * shelf only once logged in).
 */
interface OnTabSelectListener {
    fun selectTab(tab: HomeTab) {
        (this as HomeMainActivity).switchTab(tab)
    }
}
