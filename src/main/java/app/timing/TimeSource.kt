package app.timing

/** A clock: [time] in milliseconds. */
fun interface TimeSource {
    fun time(): Long
}
