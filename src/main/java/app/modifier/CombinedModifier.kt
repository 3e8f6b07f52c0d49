package app.modifier

/**
 * An ordered sequence of two [Modifier2]s. [all] and [foldIn] operations are delegated to
 * [outer], followed by [inner].
 */
private class CombinedModifier(
    private val outer: Modifier2,
    private val inner: Modifier2
) : Modifier2 {
    /**
     * The outer result seeds the inner fold, so elements are visited outer first.
     */
    override fun <R> foldIn(initial: R, operation: (R, AuthErrorCode) -> R): R =
        inner.foldIn(outer.foldIn(initial, operation), operation)

    override fun all(predicate: (AuthErrorCode) -> Boolean): Boolean =
        outer.all(predicate) && inner.all(predicate)

    override fun equals(other: Any?): Boolean =
        other is CombinedModifier && outer == other.outer && inner == other.inner

    /**
     * Swapping outer and inner generally changes the hash, matching the order-sensitive equals.
     */
    override fun hashCode(): Int = outer.hashCode() + 31 * inner.hashCode()

    /**
     * Prints elements in fold order, such as [a, b]; an empty fold gives [].
     */
    override fun toString() = "[" + foldIn("", ElementJoiner.JOINER) + ']'
}
