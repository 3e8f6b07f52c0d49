package app.player

import app.tts2.ReaderDestination
import app.tts2.TtsPlayerUiState

/** Which host shows the TTS player: the reader shows it for READER sessions, other screens for the rest. */
object PlayerVisibility {

    /** The hidden player state a host publishes when no session is running. */
    @JvmStatic
    fun initialState(isReaderHost: Boolean): TtsPlayerUiState =
        TtsPlayerUiState(activeSource = if (isReaderHost) ReaderDestination.READER else ReaderDestination.HOME)

    /** True when [state] asks for the full player and belongs to this kind of host. */
    @JvmStatic
    fun shouldShowFullPlayer(isReaderHost: Boolean, state: TtsPlayerUiState): Boolean =
        state.isVisible && state.isFullPlayerVisible &&
            (state.activeSource == ReaderDestination.READER) == isReaderHost
}
