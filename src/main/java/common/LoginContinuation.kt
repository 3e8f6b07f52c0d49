package common

import com.pelnetec.talnenia.ui.home.HomeMainActivity
import home.HomeTab

/**
 * Runs once the login that a tab asked for has succeeded: shows [tab] on [activity]. [kind] is
 * the caller's action code; the home screen's tab switch is the only action.
 */
class LoginContinuation(val kind: Int, val activity: HomeMainActivity, val tab: HomeTab) : () -> Unit {
    override fun invoke() {
        activity.switchTab(tab)
    }
}
