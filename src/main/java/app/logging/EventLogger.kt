package app.logging

import android.util.Log

/**
 * The app's log front: every entry goes to the Android log under the caller's tag. Levels are the
 * Android priorities (2 verbose .. 7 assert); calls without a level log at debug.
 */
object EventLogger {

    /** Format of a written line: the message, then the caller's tag in brackets. */
    const val pattern: String = "%s [%s]"

    fun log(level: Int, message: String, tag: String) {
        write(level, tag, message)
    }

    fun log(message: String, tag: String) {
        write(Log.DEBUG, tag, message)
    }

    fun info(message: String, tag: String) {
        write(Log.INFO, tag, message)
    }

    fun warn(message: String, tag: String) {
        write(Log.WARN, tag, message)
    }

    fun error(message: String, tag: String) {
        write(Log.ERROR, tag, message)
    }

    fun logInfo(message: String, tag: String) = info(message, tag)

    fun logWarning(message: String, tag: String) = warn(message, tag)

    /** Network protocol lines: verbose, they are only wanted when tracing a request. */
    fun logProtocol(message: String, tag: String) {
        write(Log.VERBOSE, tag, message)
    }

    /** Entries that must stand out among the others (sign-in relays and the like). */
    fun logImportant(message: String, tag: String) {
        write(Log.WARN, tag, message)
    }

    fun logWithThrowable(level: LogLevel2, tag: String, throwable: Throwable, message: String) {
        write(level.ordinal + Log.VERBOSE, tag, message + "\n" + Log.getStackTraceString(throwable))
    }

    private fun write(priority: Int, tag: String, message: String) {
        val p = priority.coerceIn(Log.VERBOSE, Log.ASSERT)
        Log.println(p, tag, String.format(pattern, message, tag))
    }
}
