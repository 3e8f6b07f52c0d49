package app.text

/** Checks on text before it is sent to speech synthesis. */
object TextValidator {

    /** Whether [text] has anything to speak: at least one letter or digit (any script). */
    @JvmStatic
    fun hasSpeakableText(text: String): Boolean = text.codePoints().anyMatch { Character.isLetterOrDigit(it) }
}
