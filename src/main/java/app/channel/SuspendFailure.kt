package app.channel

import app.resource.LoadError
import app.result.ThrowableWrapper

/**
 * A read given up because the content does not fit in memory; [cause] is the runtime's error.
 */
data class SuspendFailure(val cause: ThrowableWrapper) : LoadError {
    val message: String
        get() = "The content is too large to be read into memory."
}
