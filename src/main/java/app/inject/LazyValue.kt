package app.inject

/** A value computed on the first [get] and returned from then on. */
interface LazyValue {
    fun get(): Any?
}
