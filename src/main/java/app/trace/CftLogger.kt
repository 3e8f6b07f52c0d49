/*
 * Routes log messages either to standard output, when debug is true, or to EventLogger. Error
 * messages that carry a throwable keep its stack trace in both paths.
 */
package app.trace

import app.logging.EventLogger
import app.logging.LogLevel2 as LogLevel

internal object CftLogger {
  fun log(debug: Boolean, message: String, error: Boolean, throwable: Throwable? = null) {
    if (debug) {
      val level = if (error) "ERROR " else ""
      val stack = if (error && throwable != null) "\n" + throwable.stackTraceToString() else ""
      println("Cft $level: $message$stack")
    } else if (error) {
      if (throwable != null) EventLogger.logWithThrowable(LogLevel.ERROR, "Cft", throwable, message)
      else EventLogger.info(message, "Cft")
    } else {
      EventLogger.log(2, message, "Cft")
    }
  }

  fun logWithFlag(message: String, flags: Int, debug: Boolean) {
    // A message counts as an error when bit 4 of flags is clear. For example, flags 0 is an error
    // and flags 4 is not.
    log(debug, message, flags and 4 == 0, null)
  }
}
