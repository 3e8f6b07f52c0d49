package home

import com.pelnetec.talnenia.ui.home.HomeMainActivity

/**
 * Implemented by the home screen for the pages it hosts: [navigateTo] moves it to another tab,
 * with the login check that switching to the shelf needs.
 */
interface HomeNavigator {
    fun navigateTo(tab: HomeTab) {
        (this as HomeMainActivity).switchTab(tab)
    }
}
