/*
 * Serializes ResourceAttributeResponse as seven elements. Decoding reads elements in whatever
 * order the decoder reports them and records each one seen in a bit mask. It then builds a new
 * instance from the no-argument constructor and sets each property either from the decoded value
 * or from its default. Encoding leaves out values equal to those same defaults, so the two sides
 * must agree on them. Descriptor order, childSerializers order and bit positions must stay aligned
 * index by index.
 */
package app.network2

import com.pelnetec.talnenia.network.ResourceAttributeResponse
import app.constants.DataStatus
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Serializer of ResourceAttributeResponse; all seven elements are optional.
 */
object ResourceAttributeResponseSerializer : GeneratedSerializer<ResourceAttributeResponse> {
    /**
     * The order of addElement calls fixes indices 0 to 6; true marks each element optional, so a
     * missing key does not fail decoding.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.ResourceAttributeResponse", ResourceAttributeResponseSerializer, 7).apply {
            addElement("attributeId", true)
            addElement("resourceId", true)
            addElement("attributeName", true)
            addElement("attributeValue", true)
            addElement("attributeDescription", true)
            addElement("status", true)
            addElement("lastUpdateTime", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Positions match descriptor indices: Long for 0, String for 1 to 4, Int for 5, Long for
        // 6.
        return arrayOf(LongSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer, IntSerializer, LongSerializer)
    }

    override fun deserialize(decoder: Decoder): ResourceAttributeResponse {
        // Bit (1 shl i) is set once element i is read; input with only resourceId and status gives
        // 2 or 32 = 34.
        var bitMask = 0
        val input = decoder.beginStructure(descriptor)

        var attributeId: Long = 0
        var resourceId: String =""
        var attributeName: String =""
        var attributeValue: String =""
        var attributeDescription: String =""
        var status: Int = 0
        var lastUpdateTime: Long = 0
        var decodeElementIndex=true
        // If the input repeats an element, the later value overwrites the earlier one.
        while (decodeElementIndex) {
            // Any index outside 0 to 6 other than DECODE_DONE throws UnknownFieldException.
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE ->  decodeElementIndex = false
                0 -> {
                    attributeId = input.decodeLongElement(descriptor, 0)
                    bitMask = bitMask or 1
                }
                1 -> {
                    resourceId = input.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 2
                }
                2 -> {
                    attributeName = input.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 4
                }
                3 -> {
                    attributeValue = input.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 8
                }
                4 -> {
                    attributeDescription = input.decodeStringElement(descriptor, 4)
                    bitMask = bitMask or 16
                }
                5 -> {
                    status = input.decodeIntElement(descriptor, 5)
                    bitMask = bitMask or 32
                }
                6 -> {
                    lastUpdateTime = input.decodeLongElement(descriptor, 6)
                    bitMask = bitMask or 64
                }
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // A missing element takes its default through the mask test. For status that default is
        // DataStatus.NORMAL.value, not the local's initial 0, so the test changes the result
        // there.
        return  ResourceAttributeResponse().apply {
            this.attributeId = if ((bitMask and 1) == 0) 0 else attributeId
            this.resourceId = if ((bitMask and 2) == 0) "" else resourceId
            this.attributeName = if ((bitMask and 4) == 0) "" else attributeName
            this.attributeValue = if ((bitMask and 8) == 0) "" else attributeValue
            this.attributeDescription = if ((bitMask and 16) == 0) "" else attributeDescription
            this.status = if ((bitMask and 32) == 0) DataStatus.NORMAL.value else status
            this.lastUpdateTime = if ((bitMask and 64) == 0) 0 else lastUpdateTime
        }
    }

    override fun serialize(
        encoder: Encoder,
        `value`: ResourceAttributeResponse
    ) {
            val output = encoder.beginStructure(descriptor)
            // An element is written when the format asks for defaults or the value differs from
            // its default; for example attributeId 0 and resourceId "" are left out unless
            // defaults are requested.
            if (output.shouldEncodeElementDefault(descriptor, 0) || value.attributeId != 0.toLong()) {
                output.encodeLongElement(descriptor, 0, value.attributeId)
            }
            if (output.shouldEncodeElementDefault(descriptor, 1) || value.resourceId != "") {
                output.encodeStringElement(descriptor, 1, value.resourceId)
            }
            if (output.shouldEncodeElementDefault(descriptor, 2) || value.attributeName != "") {
                output.encodeStringElement(descriptor, 2, value.attributeName)
            }
            if (output.shouldEncodeElementDefault(descriptor, 3) || value.attributeValue != "") {
                output.encodeStringElement(descriptor, 3, value.attributeValue)
            }
            if (output.shouldEncodeElementDefault(descriptor, 4) || value.attributeDescription != "") {
                output.encodeStringElement(descriptor, 4, value.attributeDescription)
            }
            // NORMAL's value counts as the default here, as it does when decoding, so a missing
            // status decodes back to NORMAL.
            if (output.shouldEncodeElementDefault(descriptor, 5) || value.status != DataStatus.NORMAL.value) {
                output.encodeIntElement(descriptor, 5, value.status)
            }
            if (output.shouldEncodeElementDefault(descriptor, 6) || value.lastUpdateTime != 0.toLong()) {
                output.encodeLongElement(descriptor, 6, value.lastUpdateTime)
            }
            // Closes the structure opened by beginStructure above.
            output.endStructure(descriptor)
    }
}
