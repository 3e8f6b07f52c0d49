package app.modifier

/**
 * Checks that an element is not an [ExcludedElement]
 */
private class NotExcludedElementPredicate : (AuthErrorCode) -> Boolean {

    /**
     * Returns false only for ExcludedElement instances, true for every other element.
     */
    override fun invoke(element: AuthErrorCode): Boolean =
        element !is ExcludedElement

    companion object {
        val NOT_EXCLUDED_ELEMENT = NotExcludedElementPredicate()
    }
}
