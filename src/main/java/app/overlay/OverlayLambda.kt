package app.overlay

import app.tts4.GlobalTtsOverlay

/**
 * The TTS overlay's plain callbacks; [kind] selects the action: 6 (the full player's play/pause
 * button) and 7 (the capsule's) toggle playback, any other kind does nothing (a dialog's cancel).
 */
class OverlayLambda(
    @JvmField val owner: GlobalTtsOverlay?,
    @JvmField val kind: Int,
) : () -> Unit {

    constructor(kind: Int) : this(null, kind)

    override fun invoke() {
        when (kind) {
            6, 7 -> GlobalTtsOverlay.togglePlayPause()
            else -> {}
        }
    }
}
