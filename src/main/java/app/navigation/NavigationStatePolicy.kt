/*
 * Chooses the player UI state for the reader and home modes. createState sets the active source to
 * READER for the Bible reader and to HOME otherwise. matchesMode reports whether a state already
 * shows the full player for the requested mode.
 */
package app.navigation

import app.tts2.ReaderDestination
import app.tts2.TtsPlayerUiState

internal object NavigationStatePolicy {

    val AUTH_ACTIVITY_NAMES = setOf(
        "SplashActivity",
        "TestDeeplinkActivity",
        "LoginActivity",
        "SSOLoginActivity",
        "RegisterActivity",
        "ResetPasswordActivity",
        "BindPhoneOrEmailActivity",
        "SecurityVerifyActivity",
        "ShowDeviceDisableDialogActivity"
    )

    fun createState(isBibleReader: Boolean): TtsPlayerUiState =
        TtsPlayerUiState(
            activeSource = if (isBibleReader) {
                ReaderDestination.READER
            } else {
                ReaderDestination.HOME
            }
        )

    fun matchesMode(
        isBibleReader: Boolean,
        currentState: TtsPlayerUiState
    ): Boolean {
        val isBibleReaderShown = currentState.activeSource == ReaderDestination.READER
        // Gives false whenever the player is hidden or only partly shown; for example, a visible
        // READER state with the full player closed does not match Bible mode.
        return currentState.isVisible
            && currentState.isFullPlayerVisible
            && isBibleReader == isBibleReaderShown
    }
}
