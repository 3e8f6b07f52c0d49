/*
 * Carries the opened text together with a truncation flag, and toString labels it Open.
 */
package app.quote

data class OpenResult(
    val text: String,
    val truncated: Boolean,
) {
    override fun toString(): String = "Open(text=$text, truncated=$truncated)"
}
