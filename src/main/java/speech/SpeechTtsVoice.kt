package speech

import kotlinx.serialization.Serializable

/**
 * A voice without a status counts as "stable" when the repository filters voices.
 */
@Serializable
public data class SpeechTtsVoice(
    val id: String,
    val name: String = "",
    val locales: List<String> = emptyList(),
    val description: String = "",
    val status: String = "stable",
    val names: Map<String, String> = emptyMap(),
    val descriptions: Map<String, String> = emptyMap(),
)
