/*
 * Holds one page of voices and the cursor for the next page, both empty by default, and is encoded
 * through SpeechTtsVoicesPageSerializer; equality, hash and text form cover both fields.
 */
package speech

import kotlinx.serialization.KSerializer
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer

/**
 * Voice 列表游标分页响应。
 */
@Serializable(with = SpeechTtsVoicesPageSerializer::class)
class SpeechTtsVoicesPage(val voices: List<SpeechTtsVoice> = emptyList(), val nextCursor: String = "") {
    companion object {
        /**
         * Slot 0 builds the voice list serializer lazily; PUBLICATION mode may run the builder
         * more than once under contention, but every caller sees a single stored value. Slot 1 is
         * null because the serializer takes the String serializer directly.
         */
        val CHILD_SERIALIZERS: Array<Lazy<KSerializer<*>>?> = arrayOf(lazy(LazyThreadSafetyMode.PUBLICATION) { ListSerializer(SpeechTtsVoice.serializer()) }, null)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is SpeechTtsVoicesPage) {
            return false
        }
        if (voices != other.voices) {
            return false
        }
        return nextCursor == other.nextCursor
    }

    override fun hashCode(): Int {
        // Combines the two field hashes with a multiplier of 31, so pages that are equal always
        // hash alike.
        return voices.hashCode() * 31 + nextCursor.hashCode()
    }

    override fun toString(): String = "SpeechTtsVoicesPage(voices=$voices, nextCursor=$nextCursor)"
}
