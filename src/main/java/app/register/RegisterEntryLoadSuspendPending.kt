package app.register

import reader.ShelfRefreshBlock
import speech.ProbeFinished
import speech.VoiceMode

/** Members of RegisterEntryLoadSuspend that nothing in the app calls; moved out unchanged: they need the TTS shelf/probe internals (reader.ShelfRefreshBlock, speech.ProbeFinished), which exist nowhere. Kind 1. */
private class RegisterEntryLoadSuspendPending {
    constructor(
        shelf: ShelfRefreshBlock,
        forceRefresh: Boolean,
        attempt: Int,
        fromRetry: Boolean,
        generation: Int,
    ) : this(1, shelf, generation, forceRefresh, fromRetry, attempt)

    suspend fun invokeSuspend() {
        when (kind) {
            else -> {
                val shelf = target as ShelfRefreshBlock
                // Nothing is posted if the shelf is released or the voice mode is not AUTO.
                if (!shelf.isReleased && shelf.voiceSettings.currentMode() == VoiceMode.AUTO) {
                    // Example: with forceRefresh set and a pending generation of 5, 5 is used
                    // instead of attempt.
                    val effectiveGeneration = if (forceRefresh && shelf.hasPendingGeneration) shelf.pendingGeneration else attempt
                    // Speech is requested only for a retry whose block is final.
                    val shouldSpeak = fromRetry && shelf.isFinalBlock(generation, effectiveGeneration)
                    shelf.probeEvents.post(ProbeFinished(shouldSpeak))
                }
            }
        }
    }
}
