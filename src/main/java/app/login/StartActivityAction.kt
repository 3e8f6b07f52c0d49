/*
 * Starts the given intent from the SSO activity. Both kind branches do the same thing, so kind has
 * no effect on the result.
 */
package app.login

import android.content.Intent
import com.pelnetec.talnenia.ui.account.SSOLoginActivity

class StartActivityAction(private val activity: SSOLoginActivity, private val kind: Int) : (Intent) -> Unit {
    override operator fun invoke(intent: Intent) {
        when(kind) {
            0 -> activity.startActivity(intent)
            else -> activity.startActivity(intent)
        }
    }
}
