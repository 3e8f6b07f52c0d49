/*
 * Carries the text, book details, highlight style, truncation flag and identifiers for sharing a
 * quote.
 */
package app.quote

internal data class QuoteShareRequest(
    val resourceId: String,
    val text: String,
    val bookTitle: String,
    val authorNames: List<String>,
    val source: QuoteHighlightStyle,
    val truncated: Boolean,
    val productId: Long,
    val sessionId: String
)
