package app.tts4

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import tts.TtsPlaybackController

/** Reloads the voice lists of the TTS controller for the global player. */
object VoiceListSync {

    /**
     * Refreshes the cloud voice catalogue off the main thread ([force] reloads it even when it is
     * cached), then republishes the overlay's player state with the new voices.
     */
    suspend fun refresh(overlay: GlobalTtsOverlay, playback: TtsPlaybackController, force: Boolean) {
        withContext(Dispatchers.IO) { playback.voiceManager.refreshVoices(force) }
        overlay.publishUiState()
    }
}
