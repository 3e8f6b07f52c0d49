/*
 * Kind 0 returns the activity's AuthViewModel from its ViewModelStore, so repeated calls share one
 * instance. Any other kind builds a new SessionLoginController that reports to afterLogin.
 */
package app.login

import androidx.lifecycle.ViewModelProvider
import com.pelnetec.talnenia.ui.account.SSOLoginActivity

class SsoLoginFactory(private val activity: SSOLoginActivity, private val kind: Int) : () -> Any? {
    override operator fun invoke(): Any? {
        when(kind) {
            0 -> {
                return ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, activity.defaultViewModelCreationExtras)[AuthViewModel::class]
            }
            else -> return SessionLoginController(activity, activity::afterLogin)
        }
    }
}
