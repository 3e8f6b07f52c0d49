package app.tts4

import android.util.Log
import io.sentry.Sentry
import java.util.Locale
import kotlinx.coroutines.CoroutineExceptionHandler

/**
 * Where the app sends errors that it caught and can't handle: each is logged and handed to Sentry
 * (which drops it while Sentry is not set up). The coroutine handlers below report the uncaught
 * errors of the coroutines that are launched with them; they are one handler under the names the
 * callers use.
 */
object ErrorReporter2 {
    private const val TAG = "ErrorReporter"

    @JvmStatic
    fun reportError(error: Throwable) {
        Log.e(TAG, ErrorMessageFormatter.toSafeMessage(error), error)
        Sentry.captureException(error)
    }

    @JvmStatic
    fun report(error: Throwable) = reportError(error)

    /** A warning from [origin] (an object or its class); [message] is a format string for [args]. */
    @JvmStatic
    fun report(origin: Any, message: String, vararg args: Any?) {
        val tag = if (origin is Class<*>) origin.simpleName else origin.javaClass.simpleName
        Log.w(tag, if (args.isEmpty()) message else String.format(Locale.ENGLISH, message, *args))
    }

    @JvmStatic
    fun warn(origin: Any, message: String, vararg args: Any?) = report(origin, message, *args)

    @JvmField
    val errorCollector: CoroutineExceptionHandler = CoroutineExceptionHandler { _, error -> reportError(error) }

    @JvmField
    val handler: CoroutineExceptionHandler = errorCollector

    @JvmField
    val exceptionHandler: CoroutineExceptionHandler = errorCollector

    @JvmField
    val dispatcher: CoroutineExceptionHandler = errorCollector

    @JvmField
    val launchContext: CoroutineExceptionHandler = errorCollector

    @JvmField
    val defaultHandler: CoroutineExceptionHandler = errorCollector

    /** A handler that reports the error like the others, then runs [onError] (e.g. to show a failed state). */
    @JvmStatic
    fun create(onError: (Throwable) -> Unit): CoroutineExceptionHandler = CoroutineExceptionHandler { _, error ->
        reportError(error)
        onError(error)
    }
}
