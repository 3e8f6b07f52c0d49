package com.pelnetec.talnenia.ui.account.loginentry

import android.content.Intent
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Button
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import app.account.HistoryCard
import app.account.LoginEntryViewModel
import app.entity.AccountType
import app.entity.LoginMethod
import app.entity.OAuthProvider
import com.pelnetec.talnenia.R

/**
 * The login entry screen: a close bar, the saved login accounts, and one button per login way
 * (password login through LoginActivity, Google login when offered). Loading and errors are shown
 * by the activity through [secondary].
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
    // Taps are ignored while a login runs.
    val enabled = !state.isLoading

    Surface(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 4.dp, vertical = 4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(onClick = onClose) {
                    Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.label_close))
                }
                Text(
                    text = stringResource(R.string.login_entry_quick_title),
                    style = MaterialTheme.typography.titleLarge
                )
            }

            LazyColumn(modifier = Modifier.weight(1f).fillMaxWidth()) {
                if (state.historyCards.isNotEmpty()) {
                    item {
                        Text(
                            text = stringResource(R.string.login_entry_history_title),
                            style = MaterialTheme.typography.titleSmall,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
                        )
                    }
                    items(state.historyCards) { card ->
                        HistoryAccountRow(card, enabled) {
                            openHistory(card, onLaunchLoginActivity, buildResultIntent, onGoogleLogin)
                        }
                        HorizontalDivider()
                    }
                }
            }

            Column(
                modifier = Modifier.fillMaxWidth().padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp)
            ) {
                Button(
                    onClick = { onLaunchLoginActivity(buildResultIntent()) },
                    enabled = enabled,
                    modifier = Modifier.fillMaxWidth()
                ) {
                    Text(stringResource(R.string.login_entry_password_login))
                }
                if (OAuthProvider.Google in state.thirdPartyTypes) {
                    OutlinedButton(
                        onClick = onGoogleLogin,
                        enabled = enabled,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        Text(stringResource(R.string.auth_google_login))
                    }
                }
            }
        }
    }
}

@Composable
private fun HistoryAccountRow(card: HistoryCard, enabled: Boolean, onClick: () -> Unit) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.weight(1f)) {
            Text(text = card.displayDetail, style = MaterialTheme.typography.bodyLarge)
            Text(text = card.subtitle, style = MaterialTheme.typography.bodySmall)
        }
        if (card.isLastLogin) {
            Spacer(Modifier.width(8.dp))
            Text(
                text = stringResource(R.string.login_entry_last_login),
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.primary
            )
        }
    }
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
