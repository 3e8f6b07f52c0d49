// UnknownFieldException and the primitive serializers are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package entity.store.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Converts a Counter to and from a structure with one optional Int element, total, which is stored
 * in value.
 */
@OptIn(InternalSerializationApi::class)
public object FavoriteCountEntitySerializer : GeneratedSerializer<Counter> {
    override val descriptor: SerialDescriptor

    init {
        val serialDescr = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.FavoriteCountEntity", this, 1)
        serialDescr.addElement("total", isOptional = true)
        this.descriptor = serialDescr
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(IntSerializer)
    }

    override fun deserialize(decoder: Decoder): Counter {
        val input = decoder.beginStructure(descriptor)
        // Despite its name, index holds the decoded total, while index1 below holds the element
        // index returned by the decoder.
        var index: Int = 0
        var flags = 1
        // Bit 1 records whether total was read, and both an absent total and an explicit 0 end up
        // as 0.
        var dataFlags = 0
        while (flags == 1) {
            var index1: Int
            when (input.decodeElementIndex(descriptor = descriptor).also { index1 = it }) {
                CompositeDecoder.DECODE_DONE -> {
                    flags = 0
                    continue
                }
                0 -> {
                    index = input.decodeIntElement(descriptor = descriptor, index = 0)
                    dataFlags = dataFlags or 1
                }
                else -> throw UnknownFieldException(index1)
            }
        }
        input.endStructure(descriptor)
        return Counter().apply {
            // Input {} leaves dataFlags at 0 and gives value 0, while input with total 5 sets bit
            // 1 and gives 5.
            this.value = if (dataFlags and 1 == 0) 0 else index
        }
    }

    override fun serialize(encoder: Encoder, value: Counter) {
        val serialDescriptor = descriptor
        val component1 = value.value
        val output = encoder.beginStructure(serialDescriptor)

        // A zero total is left out unless the format encodes defaults, and decoding then restores
        // 0.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || component1 != 0) {
            output.encodeIntElement(serialDescriptor, 0, component1)
        }
        output.endStructure(serialDescriptor)
    }
}
