package app.quote

/**
 * Holds four string identifiers. The data class supplies field-wise equality, hashing and copy.
 */
internal data class QuoteShareStyleContext(
    val resourceId: String,
    val sessionId: String,
    val themeId: String,
    val backgroundId: String,
)
