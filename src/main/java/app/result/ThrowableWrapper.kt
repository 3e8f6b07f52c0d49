package app.result

/**
 * An error that comes from an exception or error the runtime threw.
 */
data class ThrowableWrapper(val throwable: Throwable) {
    val message: String
        get() = throwable.message ?: throwable.javaClass.simpleName
}
