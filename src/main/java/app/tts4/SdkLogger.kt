package app.tts4

import android.util.Log
import app.logging.EventLogger
import logging.LogType

/**
 * The SDK runtime's error log: a fault that the app caught and goes on from is written to the app's
 * log with its HTTP status code (0 when there was no response), its kind and where it was caught.
 */
class SdkLogger {

    fun log(httpStatusCode: Int, type: LogType, t: Throwable, context: String?) {
        EventLogger.error(
            "reportException code=$httpStatusCode type=${type.name.lowercase()}\n" +
                "|context:$context\n" + Log.getStackTraceString(t),
            "LoggerBl"
        )
    }

    fun logException(context: String?, t: Throwable) = log(0, LogType.DEFAULT, t, context)

    fun e(context: String?, t: Throwable) = logException(context, t)
}
