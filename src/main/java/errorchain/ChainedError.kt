package errorchain

/** An error that may be followed by a further error, read as a chain of causes. */
interface ChainedError {
    val message: String?

    /** The error that follows this one, or null at the end of the chain. */
    fun nextError(): ChainedError?
}
