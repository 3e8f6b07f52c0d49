/*
 * Forwards every logging call to each tree in Timber.treeArray, passing the message, arguments and
 * exception unchanged. It keeps no state and formats nothing itself.
 */
package app.log

import timber.log.Timber

public class ForwardingTree : LogTree() {
    public override fun verbose(message: String?, vararg args: Any?): Unit = Timber.treeArray.forEach {
        it.verbose(message, *args)
    }

    public override fun info(message: String?, vararg args: Any?): Unit = Timber.treeArray.forEach {
        it.info(message, *args)
    }

    public override fun debug(message: String?, vararg args: Any?): Unit = Timber.treeArray.forEach {
        it.debug(message, *args)
    }

    public override fun warn(e: Exception, message: String?, vararg args: Any?): Unit =
        Timber.treeArray.forEach {
            it.warn(e, message, *args)
        }

    public override fun error(message: String?, vararg args: Any?): Unit = Timber.treeArray.forEach {
        it.error(message, *args)
    }

    public override fun logThrowable(e: Exception): Unit = Timber.treeArray.forEach {
        it.logThrowable(e)
    }

    override fun log(
        tag: String?,
        message: String,
    ) {
        // Formatting belongs to the forwarded trees, so reaching this method throws
        // AssertionError.
        throw AssertionError()
    }
}
