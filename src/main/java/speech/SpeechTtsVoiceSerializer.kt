/*
 * Encodes and decodes SpeechTtsVoice with kotlinx.serialization by hand, reaching internal
 * serializer classes that the file-level suppression makes accessible. The descriptor defines
 * seven elements in a fixed order, of which only id is required, and childSerializers and
 * SpeechTtsVoice.serializers use the same indices. deserialize reads elements in whatever order
 * the decoder reports them, sets one mask bit per element seen and hands the mask and values to
 * SpeechTtsVoice. serialize always writes id, and writes each other element only when it differs
 * from its default or the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package speech

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Opt-in for the internal serialization API used below.
 */
@OptIn(InternalSerializationApi::class)
object SpeechTtsVoiceSerializer : GeneratedSerializer<SpeechTtsVoice> {
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): SpeechTtsVoice {
        val descriptor = this.descriptor
        // Each beginStructure here is paired with endStructure after the elements are handled.
        val beginStructure = decoder.beginStructure(descriptor)
        // Entries 2, 5 and 6 supply, through value, the serializers for locales, names and
        // descriptions; the string elements use StringSerializer directly.
        val serializers = SpeechTtsVoice.serializers

        // 初始化临时变量
        var id: String? = null
        var name: String? = null
        var locales: List<String>? = null
        var description: String? = null
        var status: String? = null
        var names: Map<String, String>? = null
        var descriptions: Map<String, String>? = null
        // Bit n is set when element n was read; for example, input with only id and status yields
        // 1 or 16 = 17.
        var bitMask = 0

        var index = 0
        var continueLoop = true

        while (continueLoop) {
            // DECODE_DONE is the decoder's signal that no elements remain.
            index = beginStructure.decodeElementIndex(descriptor)
            // Each index is the descriptor position of the next element present in the input; any
            // index outside 0 to 6 throws UnknownFieldException.
            when (index) {
                CompositeDecoder.DECODE_DONE -> continueLoop = false
                0 -> {
                    id = beginStructure.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    name = beginStructure.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 2
                }
                2 -> {
                    locales = beginStructure.decodeSerializableElement(
                        descriptor = descriptor,
                        index = 2,
                        deserializer = serializers[2].value as DeserializationStrategy<List<String>>,
                        previousValue = locales
                    )
                    bitMask = bitMask or 4
                }
                3 -> {
                    description = beginStructure.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 8
                }
                4 -> {
                    status = beginStructure.decodeStringElement(descriptor, 4)
                    bitMask = bitMask or 16
                }
                5 -> {
                    names = beginStructure.decodeSerializableElement(
                        descriptor = descriptor,
                        index = 5,
                        deserializer = serializers[5].value as DeserializationStrategy<Map<String, String>>,
                        previousValue = names
                    )
                    bitMask = bitMask or 32
                }
                6 -> {
                    descriptions = beginStructure.decodeSerializableElement(
                        descriptor = descriptor,
                        index = 6,
                        deserializer = serializers[6].value as DeserializationStrategy<Map<String, String>>,
                        previousValue = descriptions
                    )
                    bitMask = bitMask or 64
                }
                else -> throw UnknownFieldException(index)
            }
        }

        // Closes the structure only after the decoder has reported DECODE_DONE.
        beginStructure.endStructure(descriptor)

        // Elements absent from the input stay null here, and the mask passed alongside records
        // which ones were supplied.
        return SpeechTtsVoice(
            bitMask = bitMask,
            id = id,
            name = name,
            locales = locales,
            description = description,
            status = status,
            names = names,
            descriptions = descriptions
        )
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: SpeechTtsVoice) {
        val descriptor = this.descriptor
        val beginStructure = encoder.beginStructure(descriptor)
        val serializers = SpeechTtsVoice.serializers

        // id is the only element not marked optional in the descriptor, so it is written
        // unconditionally.
        beginStructure.encodeStringElement(descriptor, 0, value.id)

        // 1. name
        if (beginStructure.shouldEncodeElementDefault(descriptor, 1) || value.name != "") {
            beginStructure.encodeStringElement(descriptor, 1, value.name)
        }

        // 2. locales
        if (beginStructure.shouldEncodeElementDefault(descriptor, 2) || value.locales != emptyList<String>()) {
            beginStructure.encodeSerializableElement(
                descriptor,
                2,
                serializers[2].value as KSerializer<List<String>>,
                value.locales
            )
        }

        // 3. description
        if (beginStructure.shouldEncodeElementDefault(descriptor, 3) || value.description != "") {
            beginStructure.encodeStringElement(descriptor, 3, value.description)
        }

        // 4. status
        if (beginStructure.shouldEncodeElementDefault(descriptor, 4) || value.status != "stable") {
            beginStructure.encodeStringElement(descriptor, 4, value.status)
        }

        // 5. names
        if (beginStructure.shouldEncodeElementDefault(descriptor, 5) || value.names != emptyMap<String, String>()) {
            beginStructure.encodeSerializableElement(
                descriptor,
                5,
                serializers[5].value as KSerializer<Map<String, String>>,
                value.names
            )
        }

        // 6. descriptions
        if (beginStructure.shouldEncodeElementDefault(descriptor, 6) || value.descriptions != emptyMap<String, String>()) {
            beginStructure.encodeSerializableElement(
                descriptor,
                6,
                serializers[6].value as KSerializer<Map<String, String>>,
                value.descriptions
            )
        }

        beginStructure.endStructure(descriptor)
    }

    /**
     * The serial name and element order fix the indices used throughout; the second addElement
     * argument marks the element as optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.speech.SpeechTtsVoice", this, 7)
            .apply {
                addElement("id", false)
                addElement("name", true)
                addElement("locales", true)
                addElement("description", true)
                addElement("status", true)
                addElement("names", true)
                addElement("descriptions", true)
            }

    /**
     * Array order must match element indices: strings at 0, 1, 3 and 4, and the list and map
     * serializers at 2, 5 and 6.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val serializers = SpeechTtsVoice.serializers

        return arrayOf<KSerializer<*>>(
            StringSerializer,
            StringSerializer,
            serializers[2].value,
            StringSerializer,
            StringSerializer,
            serializers[5].value,
            serializers[6].value
        )
    }
}
