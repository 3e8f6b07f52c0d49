package app.random

/**
 * Wraps a java.util.Random (such as a SecureRandom) for Kotlin code; [impl] gives the wrapped
 * generator back, so its bytes come straight from it.
 */
class RandomAdapter(private val impl: java.util.Random) {
    fun impl(): java.util.Random = impl
}
