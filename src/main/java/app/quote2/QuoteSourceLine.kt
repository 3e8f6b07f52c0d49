package app.quote2

import app.cursor.CursorColumns

data class QuoteSourceLine(
    val title: String,
    val authors: String
) {
    /**
     * Recomputed on every access from the current title and authors.
     */
    val displayText: String
        get() = CursorColumns.concat(title, authors)

    /** The title part, shown on the first line when the source is split in two. */
    val primary: String
        get() = title

    /** The authors part, shown on the second line when the source is split in two. */
    val secondary: String
        get() = authors

    fun fullText(): String = displayText
}
