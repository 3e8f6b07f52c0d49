package callbacks

import com.pelnetec.talnenia.ui.home.HomeMainActivity
import home.HomeTab

/**
 * Runs when the login that the home screen offers a returning user (one whose user id is still
 * stored) has succeeded: the home screen shows the store tab, where the offer was made. [kind] is
 * the caller's action code.
 */
class AutoLoginCallback(val kind: Int, val activity: HomeMainActivity) : () -> Unit {
    override fun invoke() {
        activity.navigateTo(HomeTab.STORE)
    }
}
