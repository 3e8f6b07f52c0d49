/*
 * Maps a kind number to one of the register-entry screen's actions, so one class can stand in for
 * each function the activity needs. Kinds 0 and 1 return objects: the view model, and a login
 * controller that calls afterLogin. Kinds 2 to 4 act by side effect and return Unit. Kind 4 checks
 * a feature flag, a DIRECT channel and Play services before handing Google sign-in to the view
 * model's controller.
 */
package app.register

import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import auth.AuthCallback
import app.login.AuthEntryTracker
import app.login.SessionLoginController
import app.login.ServiceAvailability as GoogleLoginUnavailableReason
import blocks.ActivitySuspendBlock
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.drm.DrmLoginFlow
import com.pelnetec.talnenia.ui.account.registerentry.RegisterEntryActivity
import app.tts4.ErrorReporter2
import app.tts4.SdkInitializer
import app.shelf.ShelfViewModelFactory
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import app.util9.CftManager
import app.util9.ConnectionState as ChannelStatus
import app.account.AccountRepository
import ui.toast.ToastUtils
import analytics.AuthScreen

/**
 * Runs one of several activity actions chosen by kind: 0 creates the view model, 1 builds the
 * login controller, 2 finishes, 3 starts the DRM login flow, 4 starts Google login, and any other
 * value opens registration.
 */
class RegisterEntryAction(
    val activity: RegisterEntryActivity,
    val kind: Int,
) : () -> Any? {
    override fun invoke(): Any? = when (kind) {
        0 -> {
            // ViewModelProvider returns the instance already held in the activity's
            // viewModelStore. The lambda that builds a view model with a new AccountRepository
            // therefore runs only once, and the view model survives configuration changes.
            val factory = ShelfViewModelFactory(1, { RegisterEntryViewModel(AccountRepository()) })
            ViewModelProvider(
                activity.viewModelStore,
                factory,
                activity.defaultViewModelCreationExtras
            )[RegisterEntryViewModel::class.java]
        }
        1 -> SessionLoginController(activity, activity::afterLogin)
        2 -> activity.finish()
        3 -> run {
            val scope = activity.lifecycleScope
            val intent = Intent()
            // The launching intent's extras are copied first, so the added authSwitchFromPeer flag
            // is the only difference. With no extras, only the flag is sent.
            val src = activity.intent.extras
            if (src != null) intent.putExtras(src)
            intent.putExtra("authSwitchFromPeer", true)
            val onFinish = { result: Intent -> activity.startActivity(result) }
            // lifecycleScope cancels this flow when the activity is destroyed. completeSsoLogin
            // receives onFinish, which starts whatever Intent it is given.
            scope.launch(ErrorReporter2.errorCollector) {
                DrmLoginFlow().completeSsoLogin(onFinish, activity, intent, false)
            }
            Unit
        }
        4 -> {
            val sdkAuthEnabled: Boolean = SdkInitializer.requireSdk().appConfig.featureFlags.isThirdPartyLoginEnabled()
            if (!sdkAuthEnabled) {
                ToastUtils.show(R.string.third_party_login_coming_soon)
            } else {
                val cftChannel: ChannelStatus = CftManager.status
                val gmsAvailable: Boolean =
                    GoogleApiAvailability.getInstance()
                        .isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS
                // Google 登录需要直连通道且 Google Play 服务可用
                val cftGateError = when {
                    // Order matters. DIRECT without Play services gives GMS_UNAVAILABLE, and any
                    // non-DIRECT channel gives CFT_NOT_DIRECT whatever Play services report. Only
                    // DIRECT with SUCCESS yields null and goes on, and both reasons show the same
                    // toast.
                    cftChannel == ChannelStatus.DIRECT && !gmsAvailable -> GoogleLoginUnavailableReason.GMS_UNAVAILABLE
                    cftChannel != ChannelStatus.DIRECT -> GoogleLoginUnavailableReason.CFT_NOT_DIRECT
                    else -> null
                }
                if (cftGateError != null) {
                    ToastUtils.show(R.string.google_login_unavailable)
                } else {
                    val vm = activity.getViewModel()
                    val baseRecorder = AuthEntryTracker.sessionCache.sessionFor(activity, AuthScreen.Login)
                    val apiProvider = ActivitySuspendBlock(activity, null, 20)
                    // A sign-in already in flight makes this a no-op, so repeated taps start only
                    // one request. Otherwise stateHolder.b's value is cleared to null before
                    // isGoogleLoading is raised.
                    if (!vm.uiState.isGoogleLoading) {
                        @Suppress("UNCHECKED_CAST")
                        (vm.stateHolder.b as MutableStateFlow<Any?>).value = null
                        vm.uiState = vm.uiState.copy(isGoogleLoading = true)
                        val started = vm.downloadController.start(
                            vm.viewModelScope,
                            apiProvider,
                            vm.repository::beginGoogleLogin,
                            baseRecorder,
                            RegisterEntryCallback(vm, 0),
                            AuthCallback(25, vm)
                        )
                        // When start reports that nothing was launched, the flag is lowered again
                        // so the button is not left stuck in loading.
                        if (!started) {
                            vm.uiState = vm.uiState.copy(isGoogleLoading = false)
                        }
                    }
                }
            }
            Unit
        }
        else -> run {
            activity.openRegisterActivity(false)
        }
    }
}
