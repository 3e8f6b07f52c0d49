/*
 * Holds the register-entry screen's Compose state, the load token that stale loads compare
 * against, and the Google sign-in controller that the activity starts. uiState, initialized,
 * loading and lastError are snapshot state, so composables that read them recompose when they
 * change.
 */
package app.register

import app.account.AccountRepository
import app.analytics.SharedRequestHolder
import android.support.v4.media.session.r
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.ViewModel
import app.auth.google.GoogleSignInController
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

class RegisterEntryViewModel(
    val repository: AccountRepository,
) : ViewModel() {
    var loadToken = 0

    val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
    val diagnostics: r = SharedRequestHolder.requestFactory

    var uiState by mutableStateOf(RegisterEntryUiState())
    val initialized = mutableStateOf(false)
    private val loading = mutableStateOf(false)
    val lastError = mutableStateOf<Exception?>(null)

    fun setGoogleLoading(value: Boolean) {
        loading.value = value
    }

    val downloadController = GoogleSignInController()

    val stateHolder = r(15)

    @Suppress("UNCHECKED_CAST")
    val events = stateHolder.c as StateFlow<Any?>

    /**
     * Runs when the owning store is cleared, not on a configuration change. It cancels the sign-in
     * controller and drops isGoogleLoading, so no pending event or loading flag remains.
     */
    override fun onCleared() {
        // 清除待处理的事件
        @Suppress("UNCHECKED_CAST")
        (stateHolder.b as MutableStateFlow<Any?>).value = null
        downloadController.cancel()
        uiState = uiState.copy(isGoogleLoading = false)
        super.onCleared()
    }
}
