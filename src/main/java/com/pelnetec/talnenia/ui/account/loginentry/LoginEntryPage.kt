package com.pelnetec.talnenia.ui.account.loginentry

import android.app.Activity
import android.content.Intent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.platform.LocalContext
import app.account.HistoryCard
import app.account.LoginEntryScreen
import app.account.LoginEntryViewModel
import app.entity.AccountType
import app.entity.LoginMethod
import app.login.AuthNavigationState
import com.pelnetec.talnenia.drm.DrmLoginFlow
import kotlinx.coroutines.launch

/**
 * The login entry screen ([LoginEntryScreen]) on the view model's state, with the activity's callbacks:
 * a history card continues that account, the top bar's peer entry goes on to registration, password
 * login opens LoginActivity. Loading and errors are shown by the activity through [secondary].
 */
@Composable
fun LoginEntryPage(
    viewModel: LoginEntryViewModel,
    @Suppress("UNUSED_PARAMETER") secondary: AuthSecondaryEventStore,
    onClose: () -> Unit,
    onLaunchLoginActivity: (Intent) -> Unit,
    buildResultIntent: () -> Intent,
    onGoogleLogin: () -> Unit,
) {
    val state by viewModel.uiState.collectAsState()
    val activity = LocalContext.current as Activity
    val scope = rememberCoroutineScope()
    // Reached from the register entry (and not the task's first screen): a back arrow and no
    // register entry; otherwise a close label and the register entry.
    val fromPeer = activity.intent.getBooleanExtra("authSwitchFromPeer", false)
    LoginEntryScreen(
        uiState = state,
        navigationStyle = AuthNavigationState(fromPeer && !activity.isTaskRoot, !fromPeer),
        onCloseClick = onClose,
        onRegisterClick = {
            // The register side is chosen as the register entry chooses the login side.
            scope.launch {
                DrmLoginFlow().completeSsoLogin({ activity.startActivity(it) }, activity, buildResultIntent(), true)
            }
        },
        // SSO cards have no login path in this build (the view model offers none), so only a
        // history card continues.
        onCardClick = { card ->
            if (card is HistoryCard) openHistory(card, onLaunchLoginActivity, buildResultIntent, onGoogleLogin)
        },
        onManageClick = viewModel::toggleManaging,
        onDeleteClick = { card -> if (card is HistoryCard) viewModel.removeHistory(card) },
        onGoogleClick = onGoogleLogin,
        onPasswordLoginClick = { onLaunchLoginActivity(buildResultIntent()) },
    )
}

/**
 * Continues with a saved account: a Google account starts the Google login; otherwise LoginActivity
 * opens with the account's type, account and country code filled in (a mobile account without a
 * country code gets the type only).
 */
private fun openHistory(
    card: HistoryCard,
    onLaunchLoginActivity: (Intent) -> Unit,
    buildResultIntent: () -> Intent,
    onGoogleLogin: () -> Unit,
) {
    val entity = card.entity
    if (entity.toLoginMethod() == LoginMethod.Google) {
        onGoogleLogin()
        return
    }
    val intent = buildResultIntent()
    val type = entity.toAccountType()
    if (type == AccountType.Mobile || type == AccountType.Email) {
        intent.putExtra("accountType", entity.accountType)
        if (!(type == AccountType.Mobile && entity.countryCode.isBlank())) {
            intent.putExtra("account", entity.account)
            intent.putExtra("CountryCode", entity.countryCode)
        }
    }
    onLaunchLoginActivity(intent)
}
