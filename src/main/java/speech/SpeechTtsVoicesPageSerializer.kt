/*
 * Encodes and decodes SpeechTtsVoicesPage as a two-element structure, voices and nextCursor. The
 * voices element uses the lazily built list serializer in slot 0 of
 * SpeechTtsVoicesPage.CHILD_SERIALIZERS. Decoding records which elements were present in a bitmask
 * and gives an empty list or "" to any that are missing. Encoding leaves out an empty list and an
 * empty cursor unless the format asks for defaults, so both directions agree on the same defaults.
 */
package speech

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class)
object SpeechTtsVoicesPageSerializer : GeneratedSerializer<SpeechTtsVoicesPage> {
    /**
     * Both elements are optional, so input with either key missing, or an empty object, still
     * decodes.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.speech.SpeechTtsVoicesPage", this, 2).apply {
        addElement("voices", true)
        addElement("nextCursor", true)
    }

    /**
     * Slot 0 must be non-null or the assertion throws; the cursor slot uses String.serializer()
     * instead of slot 1, which is null.
     */
    override fun childSerializers(): Array<KSerializer<*>> = SpeechTtsVoicesPage.CHILD_SERIALIZERS.run { arrayOf<KSerializer<*>>(this[0]!!.value, String.serializer()) }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SpeechTtsVoicesPage {
        val input = decoder.beginStructure(descriptor)
        val childSerializers = SpeechTtsVoicesPage.CHILD_SERIALIZERS
        var decodedVoices: List<SpeechTtsVoice>? = null
        var reading = true
        // Bit 1 marks voices and bit 2 marks nextCursor; reading only the cursor leaves the mask
        // at 2.
        var seenMask = 0
        var decodedNextCursor: String? = null
        while (reading) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false
                0 -> {
                    // The list decoded so far is passed as the previous value, and the unchecked
                    // cast restores the element type that the lazy slot does not carry.
                    decodedVoices = input.decodeSerializableElement(descriptor, 0, childSerializers[0]!!.value, decodedVoices) as List<SpeechTtsVoice>?
                    seenMask = seenMask or 1
                }
                1 -> {
                    decodedNextCursor = input.decodeStringElement(descriptor, 1)
                    seenMask = seenMask or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // A missing voices element becomes an empty list and a missing cursor becomes "", the same
        // defaults the constructor declares.
        val voices: List<SpeechTtsVoice> = if (seenMask and 1 == 0) emptyList() else decodedVoices!!
        val nextCursor: String = if (seenMask and 2 == 0) "" else decodedNextCursor!!
        return SpeechTtsVoicesPage(voices, nextCursor)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: SpeechTtsVoicesPage) {
        val nextCursor = value.nextCursor
        val voices = value.voices
        val output = encoder.beginStructure(descriptor)
        val childSerializers = SpeechTtsVoicesPage.CHILD_SERIALIZERS
        // An empty voices list and an empty cursor are each left out unless the format wants
        // defaults, so a page with no voices and no cursor encodes as an empty structure.
        if (output.shouldEncodeElementDefault(descriptor, 0) || voices != emptyList<SpeechTtsVoice>()) {
            output.encodeSerializableElement(descriptor, 0, childSerializers[0]!!.value as KSerializer<List<SpeechTtsVoice>>, voices)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || nextCursor != "") {
            output.encodeStringElement(descriptor, 1, nextCursor)
        }
        output.endStructure(descriptor)
    }
}
