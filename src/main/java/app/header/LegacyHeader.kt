package app.header

/** Whether a piece of speech text (app.speech2.SpeechSplitter) has anything to read aloud. */
object LegacyHeader {
    /** True when [text] holds at least one letter or digit (CJK characters count as letters); punctuation and spaces alone are not spoken. */
    @JvmStatic
    fun isSpeakable(text: String): Boolean = text.any { it.isLetterOrDigit() }
}
