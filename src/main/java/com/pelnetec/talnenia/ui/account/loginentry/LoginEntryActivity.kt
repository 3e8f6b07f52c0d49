/*
 * Drives the login entry screen. The Compose content from LoginEntryPage is backed by
 * LoginEntryViewModel, and a collector on its uiState turns loading and error states into a
 * loading dialog and toasts. refreshContent and startGoogleLogin both gate Google login on a
 * direct CftManager connection plus available Play services: the first publishes availability and
 * reloads entries under a new request generation, and the second starts sign-in. The activity
 * registers itself weakly with SsoProvider in onCreate and clears that in onDestroy, and
 * peer-account events prune entries and trigger a refresh.
 */
package com.pelnetec.talnenia.ui.account.loginentry

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import analytics.AuthScreen
import app.login.AuthBaseActivity
import app.login.AuthEntryTracker
import auth.EntryAvailability
import app.login.ServiceAvailability as EntryBlockReason
import app.dispatchers.AppDispatchers
import app.tts4.SdkInitializer
import app.util9.CftManager
import app.util9.ConnectionState
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.LoginActivity
import app.event.SsoPeerAccountsChangedEvent
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import app.account.LoginEntryViewModel
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import session.ReleaseReason
import app.sso.SsoProvider
import ui.toast.ToastUtils
import java.lang.ref.WeakReference

class LoginEntryActivity : AuthBaseActivity() {
    private val viewModelLazy = lazy {
        ViewModelProvider(this)[LoginEntryViewModel::class.java]
    }

    val viewModel: LoginEntryViewModel
        get() = viewModelLazy.value

    private val secondaryLazy = lazy { AuthSecondaryEventStore() }

    override fun refreshContent() {
        val status = CftManager.status
        // A result of 0 is ConnectionResult.SUCCESS, so any other code counts as Play services
        // missing.
        val hasPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0
        val availability = EntryAvailability(status, hasPlayServices)
        // Google login is offered only on a direct connection with Play services present
        viewModel.googleLoginAvailable = (if (status != ConnectionState.DIRECT) {
            EntryBlockReason.CFT_NOT_DIRECT
        } else if (!hasPlayServices) {
            EntryBlockReason.GMS_UNAVAILABLE
        } else {
            null
        }) == null
        viewModel.publishState()
        // Each refresh takes the next generation number, for example 4 after 3, and passes it with
        // the availability into loadEntries on the main dispatcher.
        val generation = ++viewModel.requestGeneration
        viewModel.setLoading(true)
        viewModel.viewModelScope.launch(AppDispatchers.main) {
            viewModel.loadEntries(generation, availability)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this returns true, nothing below runs: no SsoProvider registration, no content and
        // no state collection.
        if (redirectIfRestricted()) return
        // A weak reference lets SsoProvider reach this activity without keeping it alive after it
        // is destroyed.
        SsoProvider.activityRef = WeakReference(this)

        setComposeContent {
            LoginEntryPage(
                viewModel = viewModel,
                secondary = secondaryLazy.value,
                onClose = { finish() },
                onLaunchLoginActivity = ::launchLoginActivity,
                buildResultIntent = ::buildResultIntent,
                onGoogleLogin = ::startGoogleLogin
            )
        }

        // lifecycleScope is cancelled when the activity is destroyed, which ends this collection.
        lifecycleScope.launch(AppDispatchers.main) {
            viewModel.uiState.collect { ui ->
                when {
                    // Loading is checked before error in this when, so an error is only toasted
                    // once loading is false, and cancelling the dialog cancels the Google login.
                    ui.isLoading -> secondaryLazy.value.showDialogLoading(this@LoginEntryActivity) {
                        viewModel.cancelGoogleLogin()
                    }
                    ui.error != null -> {
                        secondaryLazy.value.dismissDialogLoading()
                        val err = ui.error
                        ToastUtils.show(secondaryLazy.value.localizedMessage(err))
                        viewModel.clearError()
                    }
                    else -> secondaryLazy.value.dismissDialogLoading()
                }
            }
        }
    }

    override fun onDestroy() {
        // Clears the shared reference only while it still points at this instance, so another
        // instance that registered itself afterwards keeps its entry.
        if (SsoProvider.activityRef.get() === this) {
            SsoProvider.activityRef.clear()
        }
        try {
            // Checking isInitialized avoids creating a ViewModel just to release it, as when
            // onCreate returned early.
            if (viewModelLazy.isInitialized()) {
                viewModel.release(ReleaseReason.PageLeft)
                // On a configuration change the ViewModel outlives this instance, so only release
                // runs and the state is kept for the recreated activity.
                if (!isChangingConfigurations) {
                    viewModel.reset()
                }
            }
        } finally {
            // super.onDestroy runs even if release or reset throws.
            super.onDestroy()
        }
    }

    /**
     * Both flags are written into the caller's intent, and then only its extras are copied onto a
     * new explicit LoginActivity intent; its action and component are not carried over.
     */
    fun launchLoginActivity(intent: Intent) {
        intent.putExtra("ignoreEntryTarget", true)
        intent.putExtra("ignoreLastUser", true)
        val loginIntent = Intent(this, LoginActivity::class.java)
        intent.extras?.let { loginIntent.putExtras(it) }
        startActivity(loginIntent)
    }

    /**
     * Copies the extras this activity was started with and adds authSwitchFromPeer set to true.
     */
    fun buildResultIntent(): Intent {
        val result = Intent()
        intent.extras?.let { result.putExtras(it) }
        result.putExtra("authSwitchFromPeer", true)
        return result
    }

    fun startGoogleLogin() {
        // The feature flag is checked before connectivity, so with it off the coming-soon toast is
        // shown whatever the connection.
        if (!SdkInitializer.requireSdk().appConfig.featureFlags.isThirdPartyLoginEnabled()) {
            ToastUtils.showShortToast(R.string.third_party_login_coming_soon)
            return
        }
        val status = CftManager.status
        val hasPlayServices = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0
        val blockReason = if (status != ConnectionState.DIRECT) {
            EntryBlockReason.CFT_NOT_DIRECT
        } else if (!hasPlayServices) {
            EntryBlockReason.GMS_UNAVAILABLE
        } else {
            null
        }
        if (blockReason == null) {
            val tracker = AuthEntryTracker.sessionCache.sessionFor(this, AuthScreen.Login)
            // Ignore taps while a Google login is already running
            if (!viewModel.currentState().isGoogleLoading) {
                (viewModel.googleLoginJob.value as Job).cancel()
                viewModel.updateState(viewModel.currentState().copy(isGoogleLoading = true))
                if (!viewModel.googleSignIn.start(
                        viewModel.viewModelScope,
                        { attempt -> viewModel.completeGoogleLogin(this@LoginEntryActivity, attempt) },
                        viewModel.repository::beginGoogleLogin,
                        tracker,
                        { viewModel.onGoogleLoginStarted() },
                        { viewModel.cancelGoogleLogin() }
                    )
                ) {
                    viewModel.updateState(viewModel.currentState().copy(isGoogleLoading = false))
                }
            }
            return
        }
        // Reached only when a block reason was found.
        ToastUtils.showShortToast(R.string.google_login_unavailable)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSsoPeerAccountsChanged(event: SsoPeerAccountsChangedEvent) {
        // Events that arrive while the activity is finishing or destroyed are ignored.
        if (!isFinishing && !isDestroyed) {
            val sourcePackage = event.sourcePackage
            // A null source package releases the ViewModel as Superseded, and the removeAll below
            // then drops only entries whose sourcePackage is also null.
            if (null == sourcePackage) {
                viewModel.release(ReleaseReason.Superseded)
            }
            viewModel.peerAccounts.removeAll { it.sourcePackage == sourcePackage }
            // The generation is bumped here and again inside refreshContent, so from 5 it reaches
            // 7 before loadEntries runs.
            viewModel.requestGeneration++
            refreshContent()
        }
    }

    /**
     * A Google sign-in ended (event kind 7): a credential goes on to the login; a cancel or a
     * failure ends the loading state, and a failure is shown.
     */
    fun acceptGoogleOutcome(outcome: app.auth.google.GoogleLoginOutcome) {
        if (outcome is app.auth.google.GoogleLoginOutcome.Success) {
            viewModel.completeGoogleLogin(this, outcome.credential)
        } else {
            viewModel.cancelGoogleLogin()
            if (outcome is app.auth.google.GoogleLoginOutcome.Failure) ToastUtils.showShortToast(R.string.login_failed)
        }
    }
}
