/*
 * Reads and writes a HighlightData as a three-element structure whose elements are code,
 * resourceId and message, stored in color, text and location. deserialize walks the element
 * indexes the decoder reports and sets one bit per element it sees. It then resets unseen elements
 * to their defaults and fills a new HighlightData. serialize skips any element still at its
 * default unless the format asks for defaults. The element order in the descriptor,
 * childSerializers and both methods must stay aligned.
 */
package app.shelf.entity

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ReportProgressResponseEntitySerializer : GeneratedSerializer<HighlightData> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.ReportProgressResponseEntity", this, 3).apply {
            addElement("code", true)
            addElement("resourceId", true)
            addElement("message", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entry i is the serializer for element i: a nullable Int for code and plain Strings for
        // the other two.
        return arrayOf(Int.serializer().nullable, String.serializer(), String.serializer())
    }

    override fun deserialize(decoder: Decoder): HighlightData {
        // Bit 1 is code, 2 is resourceId and 4 is message; input holding only message leaves the
        // mask at 4.
        var bitMask0: Int = 0
        var code: Int? = null
        var resourceId: String = ""
        var message: String = ""
        val input = decoder.beginStructure(descriptor)
        var cont: Boolean = true
        while (cont) {
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> cont = false
                0 -> {
                    // The current value is passed as the old value, which decoders may use when
                    // merging.
                    code = input.decodeNullableSerializableElement(descriptor, 0, Int.serializer(), code)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    resourceId = input.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    message = input.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure has to follow the loop so the decoder can close the structure before the
        // result is built.
        input.endStructure(descriptor)
        val result = HighlightData()
        // Elements absent from the input take their default values
        if ((bitMask0 and 1) == 0) {
            code = null
        }
        result.color = code
        if ((bitMask0 and 2) == 0) {
            resourceId = ""
        }
        result.text = resourceId
        if ((bitMask0 and 4) == 0) {
            message = ""
        }
        result.location = message
        return result
    }

    override fun serialize(encoder: Encoder, value: HighlightData) {
        val output = encoder.beginStructure(descriptor)
        // When the format does not encode defaults, a value with null color and two empty strings
        // writes an empty structure, which deserialize reads back to the same values.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.color != null) {
            output.encodeNullableSerializableElement(descriptor, 0, Int.serializer(), value.color)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.text != "") {
            output.encodeStringElement(descriptor, 1, value.text)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.location != "") {
            output.encodeStringElement(descriptor, 2, value.location)
        }
        output.endStructure(descriptor)
    }
}
