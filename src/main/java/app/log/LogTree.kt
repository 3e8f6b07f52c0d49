/*
 * Defines the leveled logging calls that concrete trees implement. It also provides prepareLog,
 * which builds the final text and hands it to log. That helper consumes a one-shot thread-local
 * tag, formats the message with its arguments and appends the exception's stack trace.
 */
package app.log

import java.io.PrintWriter
import java.io.StringWriter

public abstract class LogTree {
    @JvmField
    internal val explicitTag: ThreadLocal<String> = ThreadLocal<String>()

    public abstract fun verbose(message: String?, vararg args: Any?)

    public abstract fun info(message: String?, vararg args: Any?)

    public abstract fun debug(message: String?, vararg args: Any?)

    public abstract fun warn(e: Exception, message: String?, vararg args: Any?)

    public abstract fun error(message: String?, vararg args: Any?)

    public abstract fun logThrowable(e: Exception)

    public fun prepareLog(
        priority: Int,
        e: Exception?,
        message: String?,
        vararg args: Any?,
    ) {
        // The explicit tag applies to one call only: it is read and then removed for this thread,
        // so the next call gets null.
        val tag: String? = this.explicitTag.get()
        tag?.also {
            this.explicitTag.remove()
        }
        var resultMessage: String
        when {
            message.isNullOrEmpty() -> {
                // With neither a message nor an exception there is nothing to write, so log is not
                // called.
                if (e == null) return
                val writer = StringWriter(256)
                val throwable = PrintWriter(writer, false)
                e.printStackTrace(throwable)
                throwable.flush()
                resultMessage = writer.toString()
            }

            else -> {
                // Arguments go through String.format, so "id %d" with 7 gives "id 7". A message
                // without arguments is passed as is, so a literal % is kept.
                resultMessage = if (args.isEmpty()) message else String.format(message, *args)
                if (e != null) {
                    val writer = StringWriter(256)
                    val throwable = PrintWriter(writer, false)
                    e.printStackTrace(throwable)
                    throwable.flush()
                    resultMessage = resultMessage + "\n" + writer.toString()
                }
            }
        }
        log(tag, resultMessage)
    }

    public abstract fun log(
        tag: String?,
        message: String,
    )
}
