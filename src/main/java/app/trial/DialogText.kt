/*
 * Pairs two nullable strings, a title and a subtitle, as one value with data-class equality and
 * copy.
 */
package app.trial

data class DialogText(
    val title: String?,
    val subtitle: String?,
)
