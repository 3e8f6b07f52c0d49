package app.speech.text

/**
 * What a [SentenceInfo] is in its chapter: running text, or a heading, which playback follows
 * with a fixed pause whatever its last character.
 */
enum class SentenceType {
    BODY,
    HEADING,
}
