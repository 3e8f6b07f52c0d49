/*
 * Stores a threshold, a state and a source for a one-argument callback. Its invoke throws
 * IllegalArgumentException naming the kind, whatever the kind value is.
 */
package app.ui

class SheetStateLambda : (Any?) -> Any {
    val kind: Int
    val threshold: Float
    val state: Any
    val source: Any

    constructor(threshold: Float, state: Any, source: Any, kind: Int) {
        this.kind = kind
        this.threshold = threshold
        this.state = state
        this.source = source
    }


    @Suppress("UNCHECKED_CAST")
    override fun invoke(p1: Any?): Any = when (kind) {
        else -> throw IllegalArgumentException("SheetStateLambda: unknown kind " + kind)
    }
}
