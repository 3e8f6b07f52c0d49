/*
 * Compose UI for entering and redeeming a code, a spinner body for the loading dialog, and an
 * Activity extension that drops focus and the keyboard. RedeemBookScreen holds no state: the
 * caller owns the code text and the check results and receives every edit and click through the
 * callbacks. The redeem button works only for a non-blank code while typeState is IDLE, and the
 * result texts below the button are composed only when taxonomy is non-null.
 */
package com.pelnetec.talnenia.ui.user.redeem

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pelnetec.talnenia.R
import redeem.ConfirmStatus

/**
 * The redeem page: a back button, the code field and the redeem button. Once the code has been
 * checked ([taxonomy] known), the books it cannot bring in are listed under the field.
 */
@Composable
fun RedeemBookScreen(
    code: String,
    typeState: ConfirmStatus,
    taxonomy: String?,
    missingBookList: String,
    missingBorrowedBookCount: Long,
    missingBorrowedBooks: String,
    borrowedPositions: String,
    onCodeChange: (String) -> Unit,
    onRedeemClick: () -> Unit,
    onBackClick: () -> Unit,
) {
    Surface(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                }
                Text(text = stringResource(R.string.redeem_confirm_title), style = MaterialTheme.typography.titleMedium)
            }
            // The field shows only what the caller passes back as code; each keystroke goes to
            // onCodeChange.
            OutlinedTextField(
                value = code,
                onValueChange = onCodeChange,
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
            )
            // Example: the code "  " is blank, so the button stays disabled; a typed code also
            // keeps it disabled while typeState is anything other than IDLE.
            Button(
                onClick = onRedeemClick,
                enabled = code.isNotBlank() && typeState == ConfirmStatus.IDLE,
                modifier = Modifier.fillMaxWidth(),
            ) {
                Text(stringResource(R.string.redeem_confirm_action))
            }
            if (taxonomy != null) {
                Text(text = taxonomy, style = MaterialTheme.typography.bodyMedium)
                // Each text below is skipped when its value is empty or zero, so only the results
                // that were filled in are shown.
                if (missingBookList.isNotEmpty()) {
                    Text(text = missingBookList, style = MaterialTheme.typography.bodySmall)
                }
                if (missingBorrowedBookCount > 0) {
                    // Example: a count of 2 with books "A, B" shows "2: A, B".
                    Text(text = "$missingBorrowedBookCount: $missingBorrowedBooks", style = MaterialTheme.typography.bodySmall)
                    // borrowedPositions sits inside the count check, so it stays hidden when the
                    // count is 0 even if it is not empty.
                    if (borrowedPositions.isNotEmpty()) {
                        Text(text = borrowedPositions, style = MaterialTheme.typography.bodySmall)
                    }
                }
            }
            // The note is shown in every state, with or without results.
            Text(text = stringResource(R.string.redeem_confirm_note), style = MaterialTheme.typography.bodySmall)
        }
    }
}

/** The body of the loading dialog shown while a code is redeemed. */
@Composable
fun Loading() {
    Surface(shape = MaterialTheme.shapes.medium) {
        Box(modifier = Modifier.padding(24.dp), contentAlignment = Alignment.Center) {
            // A 40 dp spinner with 24 dp of padding, centred in the dialog surface.
            CircularProgressIndicator(modifier = Modifier.size(40.dp))
        }
    }
}

/** Takes the focus off the code field and closes the soft keyboard. */
internal fun Activity.clearFocus() {
    // With no focused view the decor view is used, so a window token is still there to hide the
    // keyboard with.
    val focused = currentFocus ?: window.decorView
    // Focus is cleared first, then the keyboard is hidden through the input method manager with no
    // flags.
    focused.clearFocus()
    (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
        .hideSoftInputFromWindow(focused.windowToken, 0)
}
