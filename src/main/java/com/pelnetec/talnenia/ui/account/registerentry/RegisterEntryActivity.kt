/*
 * Entry screen for registration that shows third-party sign-in choices only when they can work and
 * hands off to RegisterActivity. refreshContent checks that CftManager reports a DIRECT connection
 * and that Google Play services are available, updates the view model's uiState, and launches
 * RegisterEntryLoadSuspend in the view model's scope. onCreate renders RegisterEntryContent from
 * that uiState, wires its four callbacks through RegisterEntryAction kinds 2 to 5, and starts
 * RegisterEntryCollectSuspend in the lifecycle scope. onDestroy clears the view model's shared
 * state only when the screen is really going away.
 */
package com.pelnetec.talnenia.ui.account.registerentry

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.login.AuthBaseActivity
import app.login.AuthEntryTracker
import app.login.ServiceAvailability
import com.pelnetec.talnenia.ui.account.register.RegisterActivity
import app.login.AuthNavigationState
import app.register.RegisterEntryContent
import app.tts4.ErrorReporter2
import kotlinx.coroutines.launch
import app.util9.CftManager
import app.util9.ConnectionState
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GoogleApiAvailabilityLight
import kotlinx.coroutines.flow.MutableStateFlow
import app.register.RegisterEntryAction
import app.register.RegisterEntryCollectSuspend
import app.register.RegisterEntryLoadSuspend
import app.register.RegisterEntryViewModel

class RegisterEntryActivity : AuthBaseActivity() {
    /**
     * Both lazies take a RegisterEntryAction as their initializer; getViewModel casts the first
     * one's value to RegisterEntryViewModel.
     */
    val viewModelLazy = lazy(RegisterEntryAction(this, 0))
    val secondLazy = lazy(RegisterEntryAction(this, 1))

    override fun refreshContent() {
        val viewModel = getViewModel()
        val cftConnectionState = CftManager.status
        // A result of 0 is ConnectionResult.SUCCESS, so any other code counts as Play services
        // being unavailable.
        val gmsAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this, GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE) == 0
        val serviceUnavailable =
            when {
                // The connection check comes first, so when both checks fail the reason is
                // CFT_NOT_DIRECT rather than GMS_UNAVAILABLE.
                cftConnectionState != ConnectionState.DIRECT -> ServiceAvailability.CFT_NOT_DIRECT
                !gmsAvailable -> ServiceAvailability.GMS_UNAVAILABLE
                else -> null
            }
        val thirdPartyAvailable = serviceUnavailable == null
        val fromPeer = intent.getBooleanExtra("authSwitchFromPeer", false)
        // The token is pre-incremented, so each refresh hands the loader a new, larger value (for
        // example 3, then 4), which lets one load be told apart from a later one.
        val token = ++viewModel.loadToken
        viewModel.uiState =
            viewModel.uiState.copy(
                thirdPartyTypes = if (thirdPartyAvailable) { viewModel.uiState.thirdPartyTypes } else { emptyList() },
                fromLogin = fromPeer
            )
        viewModel.setGoogleLoading(true)
        viewModel.viewModelScope.launch(
            ErrorReporter2.errorCollector,
            block = { RegisterEntryLoadSuspend(viewModel, token, thirdPartyAvailable, fromPeer).invokeSuspend() }
        )
    }

    fun getViewModel() = viewModelLazy.value as RegisterEntryViewModel

    /** A login started here (Google) is done: the screen closes with RESULT_OK. */
    fun afterLogin() {
        setResult(RESULT_OK)
        finish()
    }

    fun openRegisterActivity(replaceCurrent: Boolean) {
        // When replacing this screen its own intent is forwarded as is; otherwise the extras are
        // copied and authSwitchFromPeer is set to true so RegisterActivity knows it came from this
        // peer screen.
        val authIntentToForward = if (replaceCurrent) {
            intent
        } else {
            Intent().apply {
                intent.extras?.let { putExtras(it) }
                putExtra("authSwitchFromPeer", true)
            }
        }
        val registerIntent = Intent(this, RegisterActivity::class.java).apply {
            authIntentToForward.extras?.let { putExtras(it) }
        }
        startActivity(registerIntent)
        // A replaced screen is recorded in AuthEntryTracker.activeActivities, finished, and closed
        // with no transition animation by passing 0 and 0.
        if (replaceCurrent) {
            AuthEntryTracker.activeActivities.add(this)
            finish()
            @Suppress("DEPRECATION")
            overridePendingTransition(0, 0)
        }
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // A restricted launch returns here before any content or collector is set up.
        if (redirectIfRestricted()) return
        setComposeContent {
            val fromPeer = intent.getBooleanExtra("authSwitchFromPeer", false)
            RegisterEntryContent(
                getViewModel().uiState, AuthNavigationState(fromPeer && !isTaskRoot, !fromPeer),
                { RegisterEntryAction(this, 2)() }, { RegisterEntryAction(this, 3)() },
                { RegisterEntryAction(this, 4)() }, { RegisterEntryAction(this, 5)() },
            )
        }
        lifecycleScope.launch(
            ErrorReporter2.errorCollector,
            block = { RegisterEntryCollectSuspend(this@RegisterEntryActivity, 1).invokeSuspend() }
        )
    }


    override fun onDestroy() {
        // The isInitialized check keeps a screen that never showed content from creating the view
        // model just to reset it, and a configuration change is skipped because the view model
        // outlives the activity then.
        if (viewModelLazy.isInitialized() && !isChangingConfigurations()) {
            val viewModel = getViewModel()
            @Suppress("UNCHECKED_CAST")
            (viewModel.stateHolder.b as MutableStateFlow<Any?>).value = null
            viewModel.downloadController.stop()
            val current = viewModel.uiState
            viewModel.uiState = current.copy(isGoogleLoading = false)
        }
        super.onDestroy()
    }

    /**
     * A Google sign-in ended (event kind 10): the loading state ends either way and a failure is
     * shown. The register entry has no credential path of its own (the stand-in never yields one).
     */
    fun acceptGoogleOutcome(outcome: app.auth.google.GoogleLoginOutcome) {
        val viewModel = getViewModel()
        viewModel.uiState = viewModel.uiState.copy(isGoogleLoading = false)
        if (outcome is app.auth.google.GoogleLoginOutcome.Failure) ui.toast.ToastUtils.showShortToast(com.pelnetec.talnenia.R.string.login_failed)
    }
}
