package app.analytics

import android.util.Log
import app.player.PlayerState
import app.diagnostics2.EventSink
import app.diagnostics2.LoggerHolder

/**
 * Diagnostics of text-to-speech sessions: [tracker] records chapter switches, failures and how a
 * session ended, as lines in the log under "TtsDiagnostics". The engine id and speed are passed as
 * functions and read only when the record is written.
 */
object TtsDiagnostics {

    @JvmField
    val tracker = SessionTracker()

    /** Playback-state events, written to the app's diagnostics sink ([LoggerHolder.instance]). */
    @JvmField
    val logger = Logger(LoggerHolder.instance)

    class Logger(val sink: EventSink)

    /** Whether records are written at all. */
    class Config {
        @Volatile
        var enabled: Boolean = true
    }

    class SessionTracker {
        val config = Config()

        fun trackChapterSwitch(fromChapter: Int, toChapter: Int, origin: OriginKind) {
            if (!config.enabled) return
            Log.i(TAG, "chapter_switch from=$fromChapter to=$toChapter origin=${origin.id}")
        }

        fun reportFailure(book: TtsDiagnosticBook, failure: PlaybackFailure, engineId: () -> String?) {
            if (!config.enabled) return
            Log.w(TAG, "failure book=${book.bookId} file=${book.fileId} reason=${failure.id} engine=${engineId()}")
        }

        /**
         * Records a stop for [reason] while the player was in [state], then runs [onTracked] (also
         * when records are off).
         */
        fun trackStop(reason: PlaybackReason, state: PlayerState, speed: () -> Float, engineId: () -> String?, onTracked: () -> Unit) {
            if (config.enabled) Log.i(TAG, "stop reason=${reason.id} state=$state speed=${speed()} engine=${engineId()}")
            onTracked()
        }

        /** Records whether the speech output was let through ([decision]) for [book] in [state]. */
        fun reportOutputAdmission(decision: String, book: TtsDiagnosticBook?, state: PlayerState?) {
            if (!config.enabled) return
            Log.d(TAG, "output_admission decision=$decision book=${book?.bookId} file=${book?.fileId} state=$state")
        }

        fun trackSessionEnd(reason: PlaybackReason, speed: () -> Float, engineId: () -> String?) {
            if (!config.enabled) return
            Log.i(TAG, "session_end reason=${reason.id} speed=${speed()} engine=${engineId()}")
        }
    }

    private const val TAG = "TtsDiagnostics"
}
