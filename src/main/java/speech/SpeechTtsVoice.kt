package speech

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer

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
) {
    /**
     * The constructor [SpeechTtsVoiceSerializer] reads into: bit n of [bitMask] is set when element
     * n was read; an element not read takes its default. id (bit 0) is required.
     */
    internal constructor(
        bitMask: Int,
        id: String?,
        name: String?,
        locales: List<String>?,
        description: String?,
        status: String?,
        names: Map<String, String>?,
        descriptions: Map<String, String>?,
    ) : this(
        id = if (bitMask and 1 != 0) id!! else throw MissingFieldException("id", "com.pelnetec.talnenia.speech.SpeechTtsVoice"),
        name = if (bitMask and 2 != 0) name!! else "",
        locales = if (bitMask and 4 != 0) locales!! else emptyList(),
        description = if (bitMask and 8 != 0) description!! else "",
        status = if (bitMask and 16 != 0) status!! else "stable",
        names = if (bitMask and 32 != 0) names!! else emptyMap(),
        descriptions = if (bitMask and 64 != 0) descriptions!! else emptyMap(),
    )

    companion object {
        /** Element serializers by index, as [SpeechTtsVoiceSerializer] reads them: the list at 2, the maps at 5 and 6. */
        internal val serializers: Array<Lazy<KSerializer<*>>> = arrayOf(
            lazy { String.serializer() },
            lazy { String.serializer() },
            lazy { ListSerializer(String.serializer()) },
            lazy { String.serializer() },
            lazy { String.serializer() },
            lazy { MapSerializer(String.serializer(), String.serializer()) },
            lazy { MapSerializer(String.serializer(), String.serializer()) },
        )
    }
}
