/*
 * Reads and writes a ReadProgressEntity as an eight-element structure through
 * kotlinx.serialization's composite decoder and encoder. Every element is optional. deserialize
 * records in a bit mask which indices arrived and fills the rest with defaults. serialize leaves
 * out any value equal to its default unless the encoder asks for defaults. The element order in
 * descriptor, childSerializers and both methods must stay in step, because indices 0 to 7 tie each
 * name to its type and its mask bit.
 */
package app.shelf.entity

import com.pelnetec.talnenia.entity.shelf.ReadProgressEntity
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object ReadProgressEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<ReadProgressEntity> {
    /**
     * The true flag marks each element optional, so input that lacks a field is still valid, and
     * deserialize gives that field its default.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.ReadProgressEntity", this, 8).apply {
            addElement("resourceId", true)
            addElement("resourceTypeId", true)
            addElement("pagePath", true)
            addElement("firstWordOffset", true)
            addElement("progress", true)
            addElement("summary", true)
            addElement("lastUpdateTime", true)
            addElement("versionCode", true)
        }

    /**
     * Position i must hold the serializer for element i of the descriptor: three strings, two
     * ints, a string, a long, then an int.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
        Int.serializer(),
        Int.serializer(),
        String.serializer(),
        Long.serializer(),
        Int.serializer(),
    )

    override fun deserialize(decoder: Decoder): ReadProgressEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit i (1 shl i) is set when element i is read. For example, input holding only
        // resourceId and progress leaves mask at 0x11, so the other six fields take their
        // defaults.
        var mask = 0
        var resourceId = ""
        var resourceTypeId = ""
        var pagePath = ""
        var firstWordOffset = 0
        var progress = -1
        var summary = ""
        // lastUpdateTime starts at 0L but its default is the clock, so only the mask tells whether
        // a time was present in the input.
        var lastUpdateTime = 0L
        var versionCode = 1
        var loop = true
        while (loop) {
            // Elements may arrive in any order, and the loop runs until DECODE_DONE; an index
            // outside 0 to 7 throws UnknownFieldException.
            when (val index = compositeDecoder.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> {
                    resourceId = compositeDecoder.decodeStringElement(descriptor, 0)
                    mask = mask or 0x1
                }

                1 -> {
                    resourceTypeId = compositeDecoder.decodeStringElement(descriptor, 1)
                    mask = mask or 0x2
                }

                2 -> {
                    pagePath = compositeDecoder.decodeStringElement(descriptor, 2)
                    mask = mask or 0x4
                }

                3 -> {
                    firstWordOffset = compositeDecoder.decodeIntElement(descriptor, 3)
                    mask = mask or 0x8
                }

                4 -> {
                    progress = compositeDecoder.decodeIntElement(descriptor, 4)
                    mask = mask or 0x10
                }

                5 -> {
                    summary = compositeDecoder.decodeStringElement(descriptor, 5)
                    mask = mask or 0x20
                }

                6 -> {
                    lastUpdateTime = compositeDecoder.decodeLongElement(descriptor, 6)
                    mask = mask or 0x40
                }

                7 -> {
                    versionCode = compositeDecoder.decodeIntElement(descriptor, 7)
                    mask = mask or 0x80
                }

                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure closes the structure on the decoder after the loop and before the entity is
        // built.
        compositeDecoder.endStructure(descriptor)
        return ReadProgressEntity(
            if (mask and 0x1 == 0) "" else resourceId,
            if (mask and 0x2 == 0) "" else resourceTypeId,
            if (mask and 0x4 == 0) "" else pagePath,
            if (mask and 0x8 == 0) 0 else firstWordOffset,
            if (mask and 0x10 == 0) -1 else progress,
            if (mask and 0x20 == 0) "" else summary,
            if (mask and 0x40 == 0) {
                // With no lastUpdateTime in the input, the entity gets the current wall-clock time
                // in milliseconds.
                System.currentTimeMillis()
            } else lastUpdateTime,
            if (mask and 0x80 == 0) 1 else versionCode,
        )
    }

    override fun serialize(
        encoder: Encoder,
        value: ReadProgressEntity,
    ) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // Each element is written when shouldEncodeElementDefault returns true or when the value
        // differs from its default. For example, a progress of -1 is left out and a progress of 0
        // is written; a left-out element decodes back to the same default.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.resourceId != "") {
            compositeEncoder.encodeStringElement(descriptor, 0, value.resourceId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.resourceTypeId != "") {
            compositeEncoder.encodeStringElement(descriptor, 1, value.resourceTypeId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.pagePath != "") {
            compositeEncoder.encodeStringElement(descriptor, 2, value.pagePath)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.firstWordOffset != 0) {
            compositeEncoder.encodeIntElement(descriptor, 3, value.firstWordOffset)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || value.progress != -1) {
            compositeEncoder.encodeIntElement(descriptor, 4, value.progress)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || value.summary != "") {
            compositeEncoder.encodeStringElement(descriptor, 5, value.summary)
        }
        // The default here is a fresh clock reading, so a stored time is written whenever it
        // differs from the milliseconds read at this call.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) ||
            value.lastUpdateTime != run {
                System.currentTimeMillis()
            }
        ) {
            compositeEncoder.encodeLongElement(descriptor, 6, value.lastUpdateTime)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || value.versionCode != 1) {
            compositeEncoder.encodeIntElement(descriptor, 7, value.versionCode)
        }
        compositeEncoder.endStructure(descriptor)
    }
}
