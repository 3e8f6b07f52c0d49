/*
 * Folding function that joins modifier elements, so elements A and B give "A, B".
 */
package app.modifier

import androidx.compose.ui.Modifier

/**
 * Joins the elements into a comma-separated string
 */
class ElementJoiner : (String, Modifier.Element) -> String {

    /**
     * The accumulator starts empty, so the first element gets no leading separator.
     */
    override fun invoke(acc: String, element: Modifier.Element): String =
        if (acc.isEmpty())
            element.toString()
        else
            "$acc, $element"

    companion object {
        val JOINER = ElementJoiner()
    }
}
