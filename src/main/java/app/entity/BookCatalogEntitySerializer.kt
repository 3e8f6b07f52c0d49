/*
 * Reads and writes BookCatalogEntity, a catalog node with eight optional fields whose last,
 * subCatalogList, holds child nodes of the same type. deserialize reads each element into a local
 * and records in a bit mask which ones appeared. It then fills a newly constructed entity and uses
 * the default for any element it never saw. serialize writes a field only when it differs from
 * that default or the format asks for defaults, so both directions must agree on the defaults: 0,
 * empty string, false and null. Nested lists go back through this same object, so a tree of any
 * depth is handled recursively.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.ArrayListSerializer
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import com.pelnetec.talnenia.entity.BookCatalogEntity

internal object BookCatalogEntitySerializer : GeneratedSerializer<BookCatalogEntity> {
    /** The serializer of subCatalogList (index 7), a list of this same type, built on first use. */
    @Suppress("UNCHECKED_CAST")
    private val subCatalogListSerializer: KSerializer<ArrayList<BookCatalogEntity>> by lazy {
        // The element serializer is this object itself, so the list serializer is created only
        // after the object has finished initializing.
        ArrayListSerializer(BookCatalogEntitySerializer) as KSerializer<ArrayList<BookCatalogEntity>>
    }

    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.BookCatalogEntity", this, 8).apply {
            // The true flag marks each element optional, so any subset of keys, including none,
            // decodes.
            addElement("id", true)
            addElement("name", true)
            addElement("level", true)
            addElement("desc", true)
            addElement("path", true)
            addElement("pathIndex", true)
            addElement("expand", true)
            addElement("subCatalogList", true)
        }

    /**
     * The order must match the descriptor's element indices. Index 7 is a nullable list, and the
     * rest are non-null numbers, strings and a boolean.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            LongSerializer,
            StringSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            BooleanSerializer,
            subCatalogListSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): BookCatalogEntity {
        val input = decoder.beginStructure(descriptor)

        // The locals start at the same defaults applied at the end. bitMask gets one bit per
        // element index, and bit n is set when element n was read.
        var subCatalogList: ArrayList<BookCatalogEntity>? = null
        var id = 0L
        var bitMask = 0
        var name = ""
        var level = 0
        var desc = ""
        var path = ""
        var pathIndex = 0
        var expand = false

        var keepReading = true
        while (keepReading) {
            // Elements may arrive in any order, and any index past 7 raises UnknownFieldException.
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> keepReading = false
                0 -> {
                    id = input.decodeLongElement(descriptor, 0)
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    name = input.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0x2
                }
                2 -> {
                    level = input.decodeIntElement(descriptor, 2)
                    bitMask = bitMask or 0x4
                }
                3 -> {
                    desc = input.decodeStringElement(descriptor, 3)
                    bitMask = bitMask or 0x8
                }
                4 -> {
                    path = input.decodeStringElement(descriptor, 4)
                    bitMask = bitMask or 0x10
                }
                5 -> {
                    pathIndex = input.decodeIntElement(descriptor, 5)
                    bitMask = bitMask or 0x20
                }
                6 -> {
                    expand = input.decodeBooleanElement(descriptor, 6)
                    bitMask = bitMask or 0x40
                }
                7 -> {
                    // An explicit null leaves subCatalogList null even though its bit is set.
                    subCatalogList = input.decodeNullableSerializableElement(descriptor, 7, subCatalogListSerializer, subCatalogList)
                    bitMask = bitMask or 0x80
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)

        // Example: input with only id 5 and expand true sets bits 0x1 and 0x40, giving mask 0x41.
        // The entity gets id 5 and expand true, and every other field takes its default. The
        // entity is built with its no-argument constructor and filled through its mutable
        // properties.
        return BookCatalogEntity().also { result ->
            result.id = if ((bitMask and 0x1) != 0) id else 0L
            result.name = if ((bitMask and 0x2) != 0) name else ""
            result.level = if ((bitMask and 0x4) != 0) level else 0
            result.desc = if ((bitMask and 0x8) != 0) desc else ""
            result.path = if ((bitMask and 0x10) != 0) path else ""
            result.pathIndex = if ((bitMask and 0x20) != 0) pathIndex else 0
            result.expand = if ((bitMask and 0x40) != 0) expand else false
            result.subCatalogList = if ((bitMask and 0x80) != 0) subCatalogList else null
        }
    }

    override fun serialize(encoder: Encoder, value: BookCatalogEntity) {
        val desc = value.desc
        val id = value.id
        val output = encoder.beginStructure(descriptor)

        // Each element is skipped when it equals its default, unless shouldEncodeElementDefault
        // reports that the format wants defaults. An entity with level 0 and an empty path
        // therefore omits both.
        if (output.shouldEncodeElementDefault(descriptor, 0) || id != 0L) {
            output.encodeLongElement(descriptor, 0, id)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.name != "") {
            output.encodeStringElement(descriptor, 1, value.name)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.level != 0) {
            output.encodeIntElement(descriptor, 2, value.level)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || desc != "") {
            output.encodeStringElement(descriptor, 3, desc)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.path != "") {
            output.encodeStringElement(descriptor, 4, value.path)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.pathIndex != 0) {
            output.encodeIntElement(descriptor, 5, value.pathIndex)
        }
        // Only true is written by default, since false is the default.
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.expand) {
            output.encodeBooleanElement(descriptor, 6, value.expand)
        }
        // A non-null list is written even when it is empty, and its children are serialized by
        // this same object.
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.subCatalogList != null) {
            output.encodeNullableSerializableElement(descriptor, 7, subCatalogListSerializer, value.subCatalogList)
        }
        output.endStructure(descriptor)
    }
}
