package app.config

/**
 * Single function object whose behaviour is chosen by kind. Each branch casts p1 to the type it
 * expects, so a wrong input type throws ClassCastException. Only kind 1 is handled here; any other kind
 * throws IllegalArgumentException.
 */
class MappingFunction(
    val kind: Int,
) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = when (kind) {
        1 -> { p1 as Long; Unit }
        else -> throw IllegalArgumentException("MappingFunction kind $kind")
    }
}
