package auth

import app.register.RegisterEntryViewModel

/** A parameterless callback of the auth screens, picked by [kind]; [target] is what it works on. */
class AuthCallback(private val kind: Int, private val target: Any?) : () -> Unit {
    override fun invoke() {
        when (kind) {
            // The register entry's Google sign-in was cancelled: its loading state ends.
            25 -> {
                val viewModel = target as RegisterEntryViewModel
                viewModel.uiState = viewModel.uiState.copy(isGoogleLoading = false)
            }
            else -> throw IllegalArgumentException("unknown AuthCallback kind $kind")
        }
    }
}
