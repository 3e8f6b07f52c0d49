package app.util

/** Small helpers for lists and values. */
object ListUtils {
    /** Whether [value] equals one of [candidates]. */
    @JvmStatic
    fun <T> isOneOf(value: T, vararg candidates: T): Boolean = candidates.contains(value)
}
