package app.quote2

import oa.CursorColumns

data class QuoteSourceLine(
    val title: String,
    val authors: String
) {
    /**
     * Recomputed on every access from the current title and authors.
     */
    val displayText: String
        get() = CursorColumns.join(title, authors)
}
