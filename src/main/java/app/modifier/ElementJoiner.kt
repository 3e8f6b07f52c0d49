package app.modifier

/**
 * Joins the elements into a comma-separated string
 */
class ElementJoiner : (String, AuthErrorCode) -> String {

    /**
     * The first element is written bare; later ones get a ", " separator.
     */
    override fun invoke(acc: String, element: AuthErrorCode): String =
        if (acc.isEmpty())
            element.toString()
        else
            "$acc, $element"

    companion object {
        val JOINER = ElementJoiner()
    }
}
