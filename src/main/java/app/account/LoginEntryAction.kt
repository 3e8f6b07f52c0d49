/*
 * Bundles the login-entry screen's no-argument operations behind one function object, with the
 * integer kind choosing which operation runs. The operations are: checking whether Google login
 * can be offered, creating the screen's view model, building a session login controller, finishing
 * the screen, and launching login flows. Kind 4 starts a DrmLoginFlow coroutine and gives it a
 * LoginEntryHandler of kind 0, which later starts whatever intent it receives.
 */
package app.account

import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.base.AppCoroutines
import app.tts4.SdkInitializer
import app.login.ServiceAvailability
import app.login.SessionLoginController
import app.util9.ConnectionState
import app.network.NetworkRoute
import app.shelf.ShelfViewModelFactory
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import com.pelnetec.talnenia.drm.DrmLoginFlow
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import io.github.zentelin.krdb.internal.interop.x_2
import kotlinx.coroutines.launch

/**
 * Parameterless actions of the login-entry screen; [kind] selects which one this instance runs.
 */
class LoginEntryAction(
    private val activity: LoginEntryActivity,
    private val kind: Int,
) : () -> Any? {

    /**
     * Any kind outside 0 to 5, negatives included, falls through to launching the login activity
     * with the result intent.
     */
    override fun invoke(): Any? = when (kind) {
        0 -> isGoogleLoginAvailable()
        1 -> createViewModel()
        2 -> SessionLoginController(activity, activity::afterLogin)
        3 -> activity.finish()
        4 -> openLoginIntent()
        5 -> activity.startGoogleLogin()
        else -> activity.launchLoginActivity(activity.buildResultIntent())
    }

    /**
     * Returns true only when the config enables Google login, the network route status is DIRECT,
     * and Play services report success (0). A non-direct route gives a blocker even when Play
     * services are available, and either blocker yields false.
     */
    private fun isGoogleLoginAvailable(): Boolean {
        if (!SdkInitializer.instance().config.isGoogleLoginEnabled()) {
            return false
        }

        val status = NetworkRoute.status
        val gmsAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(
            activity,
            GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE,
        ) == 0

        val blocker = if (status != ConnectionState.DIRECT) {
            ServiceAvailability.CFT_NOT_DIRECT
        } else if (!gmsAvailable) {
            ServiceAvailability.GMS_UNAVAILABLE
        } else {
            null
        }

        return blocker == null
    }

    private fun createViewModel(): LoginEntryViewModel {
        val factory = ShelfViewModelFactory(1, x_2(9))

        // The view model comes from the activity's ViewModelStore, so repeated calls for the same
        // activity return the stored instance rather than a new one.
        return ViewModelProvider(activity.viewModelStore, factory, activity.defaultViewModelCreationExtras)[
            LoginEntryViewModel::class
        ]
    }

    private fun openLoginIntent() {
        val scope = activity.lifecycleScope
        val intent = activity.buildResultIntent()
        val openIntent = LoginEntryHandler(activity, 0)

        // The flow runs on the activity's lifecycle scope, so it is cancelled when the activity is
        // destroyed.
        scope.launch(AppCoroutines.context, block = DrmLoginFlow(openIntent, activity, intent, true, null))
    }
}
