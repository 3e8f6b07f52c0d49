package app.tts4

/** Splits a display text (a book title with its subtitle) into its parts. */
object TextSegments {
    private val SEPARATORS = Regex("[\\n|｜]")

    /** The parts of [text] between line breaks and bars, untrimmed and in order. */
    @JvmStatic
    fun split(text: String): List<String> = text.split(SEPARATORS)
}
