package app.text

/** A quoted passage: the [highlight]ed text and the text just [before] and [after] it. */
data class TextQuote(
    val highlight: String,
    val before: String,
    val after: String,
)
