/*
 * Routes results arriving at the login-entry screen to the matching reaction, with kind deciding
 * how the untyped value is cast. The value can be an intent to start, an SSO outcome to commit or
 * report, a tapped session card to open, or a history card to remove. authenticateSso hands a kind
 * 1 instance to SsoLoginTask, so the SSO attempts it starts report back through
 * onResult(SsoLoginOutcome). The SSO and removal paths both check the view model's busy flag and
 * publish a new UI state before launching work on the view model scope.
 */
package app.account

import android.content.Intent
import androidx.lifecycle.viewModelScope
import app.base.AppCoroutines
import app.callback.HistoryRemovalCallback
import app.entity.AccountType
import app.entity.AuthErrorReason
import app.entity.AuthStatus
import app.entity.LoginMethod
import app.flow.SsoLoginTask
import app.history.HistoryRemovalTask
import app.login.SessionLock
import ui.toast.ToastUtils
import com.pelnetec.talnenia.R
import com.pelnetec.talnenia.ui.account.loginentry.LoginEntryActivity
import kotlinx.coroutines.launch

/**
 * Callbacks of the login-entry screen; [kind] selects which one this instance handles.
 */
class LoginEntryHandler(
    private val activity: LoginEntryActivity,
    private val kind: Int,
) : (Any?) -> Unit {

    /**
     * A value of the wrong type for the kind fails with ClassCastException. Any kind other than 0,
     * 1 or 2 is treated as history removal.
     */
    override fun invoke(value: Any?) {
        when (kind) {
            0 -> onResult(value as Intent)
            1 -> onResult(value as SsoLoginOutcome)
            2 -> onResult(value as SessionCard)
            else -> removeHistory(value as HistoryCard)
        }
    }

    private fun onResult(it: Intent) {
        activity.startActivity(it)
    }

    private fun onResult(outcome: SsoLoginOutcome) {
        val result = outcome.result

        // A Google fallback takes priority over any result, even a successful one.
        if (outcome.googleFallback) {
            activity.startGoogleLogin()
            return
        }

        if (result != null) {
            val sessionToken = result.sessionToken
            // A success with a null or empty token is not committed and falls through to the
            // message selection below.
            if (result.isSucceeded && !sessionToken.isNullOrEmpty()) {
                activity.sessionController.commitToken(sessionToken, outcome.generation, null)
                return
            }
        }

        val status = result?.status
        val reason = result?.errors?.firstOrNull()?.reason
        val fallback = result?.fallback == true
        // Branch order matters here. A skipped status or an app or system cancellation stays
        // silent. A user cancellation shows the permission message even when the status is
        // Cancelled. Only after that does a plain Cancelled status stay silent. For example,
        // Cancelled with SourceNotInstalled shows nothing, while a null result leaves status and
        // reason null and fallback false, which gives the generic retry message.
        val messageRes = when {
            status == AuthStatus.Skipped -> null
            reason == AuthErrorReason.AppCancelled || reason == AuthErrorReason.SystemCancelled -> null
            reason == AuthErrorReason.UserCancelled -> R.string.sso_source_open_permission_required
            status == AuthStatus.Cancelled -> null
            reason == AuthErrorReason.SourceNotInstalled -> R.string.sso_source_not_installed
            fallback -> R.string.login_entry_sso_expired_reverify
            reason == null -> R.string.sso_auth_failed_retry
            reason == AuthErrorReason.SourceRejected -> R.string.sso_source_rejected_retry
            reason == AuthErrorReason.SourceNotReady -> R.string.sso_source_not_ready_retry
            reason == AuthErrorReason.RuntimeRestricted -> R.string.sso_source_restricted_retry
            reason == AuthErrorReason.Timeout -> R.string.sso_source_timeout_retry
            else -> R.string.sso_auth_failed_retry
        }
        // A null resource id means the outcome is silent, so no toast is shown.
        messageRes?.let(ToastUtils::showShortToast)
    }

    private fun onResult(card: SessionCard) {
        when (card) {
            is HistoryCard -> openHistory(card)
            is SsoCard -> authenticateSso(card)
        }
    }

    private fun openHistory(card: HistoryCard) {
        val entity = card.entity
        val countryCode = entity.countryCode

        // Google history entries restart Google login instead of opening the account login
        // activity.
        if (entity.toLoginMethod() == LoginMethod.Google) {
            activity.startGoogleLogin()
        } else {
            val intent = activity.buildResultIntent()

            // Account types other than Mobile and Email open the login activity with the bare
            // result intent.
            when (entity.toAccountType()) {
                AccountType.Mobile, AccountType.Email -> {
                    intent.putExtra("accountType", entity.accountType)
                    // A mobile account without a country code is opened with the type only.
                    if (!(entity.toAccountType() == AccountType.Mobile && countryCode.isBlank())) {
                        intent.putExtra("account", entity.account)
                        intent.putExtra("CountryCode", countryCode)
                    }
                }

                else -> Unit
            }

            activity.launchLoginActivity(intent)
        }
    }

    private fun authenticateSso(card: SsoCard) {
        val viewModel = activity.viewModel
        val googleAvailable = LoginEntryAction(activity, 0)
        val onOutcome = LoginEntryHandler(activity, 1)

        // While the view model reports busy, the tap is ignored without feedback.
        if (viewModel.currentState().isBusy) {
            return
        }

        // Incrementing the shared timestamp under the lock gives this attempt a new generation.
        // SsoLoginFlow drops work whose generation no longer matches, so any earlier attempt
        // becomes stale.
        val generation = synchronized(SessionLock.lock) { ++SessionLock.timestamp }

        // If the provider factory throws, the error is reported and no client, card, trace or job
        // is stored.
        val client = try {
            viewModel.providerFactory.create()
        } catch (e: Exception) {
            viewModel.reportError(e)
            return
        }

        viewModel.client = client
        viewModel.pendingCard = card
        val trace = viewModel.tracer.startTrace("app.auth.sso_login_finished")
        viewModel.trace = trace
        viewModel.updateState(LoginEntryUiState.copyWith(viewModel.currentState(), false, null, false, 47))
        // The job is stored on the view model alongside the client, card and trace. The kind 0
        // action and the kind 1 handler let the task check Google availability and report its
        // outcome back here.
        viewModel.loginJob = viewModel.viewModelScope.launch(
            AppCoroutines.context,
            block = SsoLoginTask(viewModel, trace, client, googleAvailable, generation, card, onOutcome, null),
        )
    }

    private fun removeHistory(card: HistoryCard) {
        val viewModel = activity.viewModel
        val onRemoved = HistoryRemovalCallback(25)

        // Removal is skipped while busy. Otherwise the entity id goes into the new state before
        // the removal task starts.
        if (!viewModel.currentState().isBusy) {
            viewModel.updateState(LoginEntryUiState.copyWith(viewModel.currentState(), false, card.entity.id, false, 47))
            val trace = viewModel.tracer.startTrace("app.auth.history_removed")
            viewModel.viewModelScope.launch(
                AppCoroutines.context,
                block = HistoryRemovalTask(viewModel, trace, card, onRemoved, null, 24),
            )
        }
    }
}
