/*
 * Maps Cover onto the kotlinx.serialization shape of ActivityEntity, so Cover values travel under
 * ActivityEntity's element names: id as activityId, url as activityTitle, and so on up to version
 * as hidden. serialize writes an element only when the format asks for defaults or when the field
 * differs from its default. deserialize starts from a Cover holding those defaults and overwrites
 * each element it finds. The descriptor, childSerializers, serialize and deserialize all share the
 * same twelve indexes, so a change to one must be made in all four.
 */
@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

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

/**
 * Reads and writes Cover (the Java copy of ActivityEntity) as the twelve optional elements of
 * ActivityEntity. The element index decides which Cover field a value reaches; an absent element
 * gets ActivityEntity's default (discountType 1, everything else 0 or "").
 */
object ActivityEntitySerializer : GeneratedSerializer<Cover> {

    /**
     * The serial name is ActivityEntity's, and the order of addElement fixes each index. For
     * example, index 9 is discountType, which is read into and written from Cover.quality.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ActivityEntity", this, 12).apply {
                addElement("activityId", true)
                addElement("activityTitle", true)
                addElement("activitySubTitle", true)
                addElement("productId", true)
                addElement("startTime", true)
                addElement("endTime", true)
                addElement("discount", true)
                addElement("amount", true)
                addElement("amountCNY", true)
                addElement("discountType", true)
                addElement("discountValue", true)
                addElement("hidden", true)
            }

    /**
     * Element types by index, which must match the encode and decode calls below: 1 and 2 are
     * String, 6, 7, 8 and 10 are Float, 9 and 11 are Int, and the rest are Long.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
            Long.serializer(), String.serializer(), String.serializer(), Long.serializer(), Long.serializer(),
            Long.serializer(), Float.serializer(), Float.serializer(), Float.serializer(), Int.serializer(),
            Float.serializer(), Int.serializer())

    override fun serialize(encoder: Encoder, value: Cover) {
        val output = encoder.beginStructure(descriptor)
        output.run {
            // Each skipped default must equal the value deserialize restores, or a round trip
            // changes the field. For example, a Cover with quality 1 omits discountType, and
            // reading it back sets quality to 1 again.
            if (shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) encodeLongElement(descriptor, 0, value.id)
            if (shouldEncodeElementDefault(descriptor, 1) || value.url != "") encodeStringElement(descriptor, 1, value.url)
            if (shouldEncodeElementDefault(descriptor, 2) || value.mimeType != "") encodeStringElement(descriptor, 2, value.mimeType)
            if (shouldEncodeElementDefault(descriptor, 3) || value.width != 0L) encodeLongElement(descriptor, 3, value.width)
            if (shouldEncodeElementDefault(descriptor, 4) || value.height != 0L) encodeLongElement(descriptor, 4, value.height)
            if (shouldEncodeElementDefault(descriptor, 5) || value.size != 0L) encodeLongElement(descriptor, 5, value.size)
            // Floats are compared with compareTo, so -0.0f counts as different from 0.0f and is
            // written, and so is NaN.
            if (shouldEncodeElementDefault(descriptor, 6) || value.ratio.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 6, value.ratio)
            if (shouldEncodeElementDefault(descriptor, 7) || value.scale.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 7, value.scale)
            if (shouldEncodeElementDefault(descriptor, 8) || value.crop.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 8, value.crop)
            if (shouldEncodeElementDefault(descriptor, 9) || value.quality != 1) encodeIntElement(descriptor, 9, value.quality)
            if (shouldEncodeElementDefault(descriptor, 10) || value.dpi.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 10, value.dpi)
            if (shouldEncodeElementDefault(descriptor, 11) || value.version != 0) encodeIntElement(descriptor, 11, value.version)
        }
        output.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): Cover {
        val input = decoder.beginStructure(descriptor)
        val result = Cover()
        // These defaults are set explicitly after Cover() is built, so an absent element yields
        // these values whatever Cover's constructor assigns to the fields.
        result.url = ""
        result.mimeType = ""
        result.quality = 1
        while (true) {
            // Elements may arrive in any order, and a repeated index overwrites the earlier value.
            // An index outside 0..11 throws UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> result.id = input.decodeLongElement(descriptor, 0)
                1 -> result.url = input.decodeStringElement(descriptor, 1)
                2 -> result.mimeType = input.decodeStringElement(descriptor, 2)
                3 -> result.width = input.decodeLongElement(descriptor, 3)
                4 -> result.height = input.decodeLongElement(descriptor, 4)
                5 -> result.size = input.decodeLongElement(descriptor, 5)
                6 -> result.ratio = input.decodeFloatElement(descriptor, 6)
                7 -> result.scale = input.decodeFloatElement(descriptor, 7)
                8 -> result.crop = input.decodeFloatElement(descriptor, 8)
                9 -> result.quality = input.decodeIntElement(descriptor, 9)
                10 -> result.dpi = input.decodeFloatElement(descriptor, 10)
                11 -> result.version = input.decodeIntElement(descriptor, 11)
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure runs only after DECODE_DONE, so the decoder can close the structure before
        // the filled Cover is returned.
        input.endStructure(descriptor)
        return result
    }
}
