/*
 * Converts AuthorEntity to and from a five-element kotlinx.serialization structure with the
 * elements id, authorId, name, picture and displayOrder. serialize writes an element only when the
 * format asks for defaults or the value differs from its default of 0 or the empty string.
 * deserialize reads elements in whatever order the decoder reports them and records each one in a
 * bitmask. After the structure ends, every element that was not seen falls back to that same
 * default, so an omitted field reads back as the value that caused it to be omitted. The
 * descriptor, childSerializers, serialize and deserialize all share indexes 0 to 4 and must keep
 * one element order.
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
import com.pelnetec.talnenia.entity.store.AuthorEntity

object AuthorEntitySerializer : GeneratedSerializer<AuthorEntity> {



    /**
     * Each element's index is its position in the addElement calls below. The true flag marks
     * every element optional, so input that lacks one is still accepted and the default is filled
     * in.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.AuthorEntity", this, 5).apply {
                addElement("id", true)
                addElement("authorId", true)
                addElement("name", true)
                addElement("picture", true)
                addElement("displayOrder", true)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The serializers are listed in index order and must match the element calls used for
        // indexes 0 to 4: Long, Long, String, String, Int.
        return arrayOf(Long.serializer(), Long.serializer(), String.serializer(), String.serializer(), Int.serializer())
    }

    override fun serialize(encoder: Encoder, value: AuthorEntity) {
        val displayOrder = value.displayOrder
        val picture = value.picture
        val authorId = value.authorId
        val id = value.id
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // The format's shouldEncodeElementDefault answer can force every element out. Otherwise an
        // id of 0 is skipped and an id of 42 is written, and the same rule holds for each element
        // below.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || id != 0L
        ) {
            compositeEncoder.encodeLongElement(descriptor, 0, id)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || authorId != 0L
        ) {
            compositeEncoder.encodeLongElement(descriptor, 1, authorId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.name != ""
        ) {
            compositeEncoder.encodeStringElement(descriptor, 2, value.name)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || picture != ""
        ) {
            compositeEncoder.encodeStringElement(descriptor, 3, picture)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || displayOrder != 0
        ) {
            compositeEncoder.encodeIntElement(descriptor, 4, displayOrder)
        }
        // endStructure must follow the last element, or the format is left with an open structure.
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): AuthorEntity {
        var field: Int
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seen = 0
        // These locals start at the element defaults, but only the seen bits decide whether a
        // local reaches the entity.
        var id = 0L
        var authorId = 0L
        var picture = ""
        var displayOrder = 0
        var name = ""
        var loop = true
        while (loop) {
            // DECODE_DONE ends the structure and any index above 4 throws UnknownFieldException. A repeated
            // element keeps its last value.
            field = compositeDecoder.decodeElementIndex(descriptor)
            when (field) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> {
                    id = compositeDecoder.decodeLongElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    authorId = compositeDecoder.decodeLongElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    name = compositeDecoder.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    picture = compositeDecoder.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    displayOrder = compositeDecoder.decodeIntElement(descriptor, 4)
                    seen = seen or 16
                }
                else -> throw UnknownFieldException(field)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // A new AuthorEntity is filled through its setters. For example, if only id and name
        // arrived, seen is 1 or 4 = 5, so seen and 2 is 0, authorId becomes 0L and name keeps the
        // decoded text.
        return AuthorEntity().also { _entity ->
            _entity.id = if (seen and 1 == 0) 0L else id
            _entity.authorId = if (seen and 2 == 0) 0L else authorId
            _entity.name = if (seen and 4 == 0) "" else name
            _entity.picture = if (seen and 8 == 0) "" else picture
            _entity.displayOrder = if (seen and 16 == 0) 0L.toInt() else displayOrder.toInt()
        }
    }
}
