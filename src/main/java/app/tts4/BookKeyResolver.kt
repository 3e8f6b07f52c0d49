package app.tts4

import java.io.File
import tts2.TtsActiveSessionSnapshot

/** The key under which the global player opens the book file of a saved TTS session. */
internal object BookKeyResolver {
    /** The session's file id when the book file at [path] is still on disk; null otherwise. */
    fun resolve(snapshot: TtsActiveSessionSnapshot, path: String): String? =
        snapshot.fileId?.takeIf { it.isNotBlank() && File(path).isFile }
}
