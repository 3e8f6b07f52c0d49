package app.tts4

import android.util.Log

/** Context elements for the TTS overlay's background work. */
object TtsCoroutines {

    /** Logs a failure the work did not catch, so the overlay and the host go on. */
    @JvmField
    val exceptionHandler = CoroutineErrorHandler { Log.e("GlobalTtsOverlay", "TTS task failed", it) }
}
