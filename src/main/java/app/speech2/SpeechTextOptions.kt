/*
 * Carries settings for speech text extraction; maxChars lives in the class body, so the generated
 * equals and copy skip it while the custom hashCode and toString include it.
 */
package app.speech2

/**
 * Immutable options for extracting speech text.
 */
data class SpeechTextOptions(
    val includeParentheticalContent: Boolean,
    val script: ChineseScript,
) {
    /**
     * Fixed at 200 on every instance, so folding it into hashCode still gives equal options equal
     * hashes.
     */
    val maxChars: Int = 200

    override fun hashCode(): Int {
        var result = maxChars.hashCode()
        result = result * 31 + includeParentheticalContent.hashCode()
        result = result * 31 + script.hashCode()
        return result
    }

    override fun toString(): String =
        "SpeechTextOptions(maxChars=$maxChars, includeParentheticalContent=$includeParentheticalContent, script=$script)"
}
