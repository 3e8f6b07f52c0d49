package logging

import android.util.Log
import app.logging.EventLogger

/**
 * The speed-up (CFT) log: lines are written only while the CFT log setting is on (the caller passes
 * it as `enabled`); an error asked to be reported also goes to the app's event log.
 */
object Logger {
    private const val TAG = "SpeedUp"

    /** Writes [message] at Android log priority [level] (clamped to VERBOSE..ASSERT). */
    @JvmStatic
    fun logMessage(message: String, level: Int, enabled: Boolean) {
        if (enabled) Log.println(level.coerceIn(Log.VERBOSE, Log.ASSERT), TAG, message)
    }

    /** Writes [message] with [error]'s stack; [report] also sends it to the event log. */
    @JvmStatic
    fun logError(enabled: Boolean, message: String, report: Boolean, error: Throwable) {
        if (enabled) Log.e(TAG, message, error)
        if (report) EventLogger.error(message + "\n" + Log.getStackTraceString(error), TAG)
    }
}
