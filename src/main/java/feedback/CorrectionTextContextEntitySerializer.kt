/*
 * Reads and writes CorrectionTextContextEntity as a structure of three elements: beforeText and
 * afterText are optional and nullable, and selectedText is required. deserialize collects the
 * decoded values and a bit mask, then passes both to the entity's mask-taking constructor. That
 * constructor supplies null for absent optional texts and throws if selectedText never appeared.
 * serialize always writes selectedText and writes the two optional texts only when non-null.
 */
package feedback

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object CorrectionTextContextEntitySerializer : GeneratedSerializer<CorrectionTextContextEntity> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.CorrectionTextContextEntity",
        this,
        3
    ).apply {
        addElement("beforeText", true)
        // false marks selectedText as required; its index 1 matches bit 2, which the entity
        // constructor checks.
        addElement("selectedText", false)
        addElement("afterText", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf<KSerializer<*>>(
            String.serializer().nullable,
            String.serializer(),
            String.serializer().nullable
        )
    }

    /**
     * Example: input with only selectedText and afterText ends with bitMask0 = 2 or 4 = 6, so
     * beforeText becomes null and the other two keep their decoded values. Input lacking
     * selectedText ends with bit 2 clear, and the constructor throws a missing-field exception.
     */
    override fun deserialize(decoder: Decoder): CorrectionTextContextEntity {
        val descriptor: SerialDescriptor = this.descriptor
        val deserializer_decoder: CompositeDecoder = decoder.beginStructure(descriptor)
        var bitMask0 = 0
        var `beforeText$delegate`: String? = null;
        // The "" start value never reaches the entity on its own, because the constructor throws
        // when bit 2 is clear.
        var `selectedText$delegate`: String = "";
        var `afterText$delegate`: String? = null;
        var shouldDecode = true
        while (shouldDecode) {
            val elementIndex: Int = deserializer_decoder.decodeElementIndex(descriptor)
            when (elementIndex) {
                CompositeDecoder.DECODE_DONE -> shouldDecode = false
                0 -> {
                    // An explicit null in the input also sets bit 1 and yields the same null as an
                    // absent element.
                    `beforeText$delegate` = deserializer_decoder.decodeNullableSerializableElement(
                        descriptor, 0,
                        String.serializer(), `beforeText$delegate`
                    )
                    val j: Int = bitMask0
                    bitMask0 = j or 1
                }

                1 -> {
                    `selectedText$delegate` = deserializer_decoder.decodeStringElement(descriptor, 1)
                    val j: Int = bitMask0
                    bitMask0 = j or 2
                }

                2 -> {
                    `afterText$delegate` = deserializer_decoder.decodeNullableSerializableElement(
                        descriptor, 2,
                        String.serializer(), `afterText$delegate`
                    )
                    val j: Int = bitMask0
                    bitMask0 = j or 4
                }

                else -> throw UnknownFieldException(elementIndex)
            }
        }
        deserializer_decoder.endStructure(descriptor)
        return CorrectionTextContextEntity(
            `beforeText$delegate`,
            bitMask0,
            `selectedText$delegate`,
            `afterText$delegate`
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: CorrectionTextContextEntity
    ) {
        val descriptor: SerialDescriptor = this.descriptor
        val serializer_encoder: CompositeEncoder = encoder.beginStructure(descriptor)
        // Null texts are left out without asking shouldEncodeElementDefault, so this method never
        // writes an explicit null for beforeText or afterText.
        if (value.beforeText != null) {
            serializer_encoder.encodeNullableSerializableElement(
                descriptor, 0,
                String.serializer(), value.beforeText
            )
        }
        serializer_encoder.encodeStringElement(descriptor, 1, value.selectedText)
        if (value.afterText != null) {
            serializer_encoder.encodeNullableSerializableElement(
                descriptor, 2,
                String.serializer(), value.afterText
            )
        }
        serializer_encoder.endStructure(descriptor)
    }
}
