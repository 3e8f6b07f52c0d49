/*
 * A coroutine exception handler that acts by kind. Kind 0 logs a warning naming the exception
 * class, kinds 1 and 2 ignore the exception, and any other kind reports it.
 */
package app.drm.migration

import v9.Logger2 as AppLog
import app.tts4.ErrorReporter2 as ErrorReporter
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class MigrationExceptionHandler(
    key: CoroutineContext.Key<*>,
    val kind: Int
) : AbstractCoroutineContextElement(key), CoroutineExceptionHandler {

    override fun handleException(context: CoroutineContext, exception: Throwable) {
        when (kind) {
            // Only the class name is logged, not the message or stack trace.
            0 -> AppLog.warn(
                "DrmV1Migration",
                "迁移运行时异常: ${exception::class.simpleName}"
            )

            1, 2 -> Unit

            else -> ErrorReporter.report(exception)
        }
    }
}
