/*
 * Synthesis input whose cache key joins voice and text with a newline, ignoring resourceId;
 * toString shows text length only.
 */
package speech

data class SpeechTtsSynthesisRequest(val resourceId: String, val voiceId: String, val text: String) {
    fun cacheKey(): String {
        return "$voiceId\n$text"
    }

    override fun toString(): String {
        return "SpeechTtsSynthesisRequest(resourceId=$resourceId, voiceId=$voiceId, chars=${text.length})"
    }
}
