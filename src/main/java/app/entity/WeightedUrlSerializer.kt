/*
 * Reads and writes WeightedUrl, an integer weight paired with a url string, and requires both.
 * deserialize records each element it sees in a bit mask. After the structure ends, it throws
 * MissingFieldException for whichever element is absent, before calling the constructor. serialize
 * writes both fields on every call with no default checks.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object WeightedUrlSerializer : GeneratedSerializer<WeightedUrl> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.WeightedUrl", this, 2).apply {
            // The false flag marks both elements required, so neither may be left out of the
            // input.
            addElement("weight", false)
            addElement("url", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            IntSerializer,
            StringSerializer,
        )

    override fun deserialize(decoder: Decoder): WeightedUrl {
        val input = decoder.beginStructure(descriptor)
        // Bit 0x1 records weight and bit 0x2 records url, so a complete input gives 0x3.
        var bitMask = 0
        var weight = 0
        var url = ""

        var keepReading = true
        while (keepReading) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> keepReading = false
                0 -> {
                    weight = input.decodeIntElement(descriptor, 0)
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    url = input.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0x2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)

        // Example: input with weight 3 but no url leaves mask 0x1, so the url check throws
        // MissingFieldException naming url and this descriptor's serial name. A weight of 0 that
        // was present still counts, because presence is tracked separately from value.
        return WeightedUrl(
            weight = if ((bitMask and 0x1) != 0) weight else throw MissingFieldException("weight", descriptor.serialName),
            url = if ((bitMask and 0x2) != 0) url else throw MissingFieldException("url", descriptor.serialName)
        )
    }

    override fun serialize(encoder: Encoder, value: WeightedUrl) {
        val output = encoder.beginStructure(descriptor)
        // Both fields are written in index order, weight first and then url.
        output.encodeIntElement(descriptor, 0, value.weight)
        output.encodeStringElement(descriptor, 1, value.url)
        output.endStructure(descriptor)
    }
}
