package app.providers

/** Supplies a value each time [get] is called. */
interface ValueProvider {
    fun get(): Any?
}
