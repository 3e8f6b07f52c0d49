package app.result

/** A failed outcome holding the error in [value]. */
data class ResultFailure(val value: Any?) : ResultBase() {
    /** The error this failure holds; the same object as [value]. */
    val error: Any?
        get() = value
}
