package logging

import app.trace.CftLogger

/**
 * The speed-up (CFT) log, written through the app's CftLogger: the caller passes the CFT log
 * setting as `enabled`.
 */
object Logger {
    /** Writes [message]; [flags] as CftLogger.logWithFlag reads them. */
    @JvmStatic
    fun logMessage(message: String, flags: Int, enabled: Boolean) {
        CftLogger.logWithFlag(message, flags, enabled)
    }

    /** Writes [message] with [error]; [report] marks it as an error. */
    @JvmStatic
    fun logError(enabled: Boolean, message: String, report: Boolean, error: Throwable) {
        CftLogger.log(enabled, message, report, error)
    }
}
