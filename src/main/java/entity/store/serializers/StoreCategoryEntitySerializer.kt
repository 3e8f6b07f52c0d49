// The primitive serializers and UnknownFieldException are internal to kotlinx.serialization.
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
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts a Metadata2 to and from a structure of nine optional elements. Each element name maps
 * by position to one Metadata2 property, from categoryId to id through productCount to year.
 */
@OptIn(InternalSerializationApi::class)
public object StoreCategoryEntitySerializer : GeneratedSerializer<Metadata2> {
    override val descriptor: SerialDescriptor

    init {
        // The count of 9 must match the addElement calls below, and their order fixes the indices
        // 0 to 8 used by deserialize, serialize and childSerializers.
        val serialDescr = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.StoreCategoryEntity", this, 9)
        serialDescr.addElement("categoryId", isOptional = true)
        serialDescr.addElement("parentCategoryId", isOptional = true)
        serialDescr.addElement("categoryName", isOptional = true)
        serialDescr.addElement("cover", isOptional = true)
        serialDescr.addElement("status", isOptional = true)
        serialDescr.addElement("description", isOptional = true)
        serialDescr.addElement("displayOrder", isOptional = true)
        serialDescr.addElement("publishId", isOptional = true)
        serialDescr.addElement("productCount", isOptional = true)
        this.descriptor = serialDescr
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // The order follows the element indices: Long for categoryId, parentCategoryId and
        // publishId, Int for status, displayOrder and productCount, and String for the rest.
        return arrayOf(LongSerializer, LongSerializer, StringSerializer, StringSerializer, IntSerializer, StringSerializer, IntSerializer, LongSerializer, IntSerializer)
    }

    override fun deserialize(decoder: Decoder): Metadata2 {
        val input = decoder.beginStructure(descriptor)
        // The locals start at the same defaults the result uses when an element is missing: -1 for
        // id, 1 for volume, and 0 or "" for the rest.
        var id: Long = -1
        var modified: Long = 0
        var title: String = ""
        var subtitle: String = ""
        var volume: Int = 1
        var isbn: String = ""
        var pages: Int = 0
        var size: Long = 0
        var year: Int = 0
        var flags = 1
        // Element i sets bit 2^i, so bits 1 through 256 cover the nine elements, and flags stops
        // the loop at DECODE_DONE.
        var dataFlags = 0
        while (flags == 1) {
            var index: Int
            // Any index above 8 throws UnknownFieldException, and a repeated key overwrites the
            // earlier value.
            when (input.decodeElementIndex(descriptor = descriptor).also { index = it }) {
                CompositeDecoder.DECODE_DONE -> {
                    flags = 0
                    continue
                }
                0 -> {
                    id = input.decodeLongElement(descriptor = descriptor, index = 0)
                    dataFlags = dataFlags or 1
                }
                1 -> {
                    modified = input.decodeLongElement(descriptor = descriptor, index = 1)
                    dataFlags = dataFlags or 2
                }
                2 -> {
                    title = input.decodeStringElement(descriptor = descriptor, index = 2)
                    dataFlags = dataFlags or 4
                }
                3 -> {
                    subtitle = input.decodeStringElement(descriptor = descriptor, index = 3)
                    dataFlags = dataFlags or 8
                }
                // status is read into volume, whose default is 1 rather than 0.
                4 -> {
                    volume = input.decodeIntElement(descriptor = descriptor, index = 4)
                    dataFlags = dataFlags or 16
                }
                5 -> {
                    isbn = input.decodeStringElement(descriptor = descriptor, index = 5)
                    dataFlags = dataFlags or 32
                }
                6 -> {
                    pages = input.decodeIntElement(descriptor = descriptor, index = 6)
                    dataFlags = dataFlags or 64
                }
                7 -> {
                    size = input.decodeLongElement(descriptor = descriptor, index = 7)
                    dataFlags = dataFlags or 128
                }
                8 -> {
                    year = input.decodeIntElement(descriptor = descriptor, index = 8)
                    dataFlags = dataFlags or 256
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // For example, input with only categoryId 12 and status 3 gives dataFlags 1 or 16 = 17. So
        // id is 12 and volume is 3, modified, pages, size and year are 0, and title, subtitle and
        // isbn are "".
        return Metadata2(0).apply {
            // A missing categoryId gives -1 rather than 0.
            this.id = if (dataFlags and 1 == 0) -1L else id
            this@apply.modified = if (dataFlags and 2 == 0) 0L else modified
            this@apply.title = if (dataFlags and 4 == 0) "" else title
            this@apply.subtitle = if (dataFlags and 8 == 0) "" else subtitle
            this@apply.volume = if (dataFlags and 16 == 0) 1 else volume
            this@apply.isbn = if (dataFlags and 32 == 0) "" else isbn
            this@apply.pages = if (dataFlags and 64 == 0) 0 else pages
            this@apply.size = if (dataFlags and 128 == 0) 0 else size
            this@apply.year = if (dataFlags and 256 == 0) 0 else year
        }
    }

    /**
     * Each property is read straight from value, in element order 0 to 8.
     */
    override fun serialize(encoder: Encoder, value: Metadata2) {
        val serialDescriptor = descriptor
        val output = encoder.beginStructure(serialDescriptor)

        // id is written whenever it is not -1. So an id of 0 is written, while an id of -1 is left
        // out unless the format encodes defaults.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || value.id != -1L) {
            output.encodeLongElement(serialDescriptor, 0, value.id)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || value.modified != 0L) {
            output.encodeLongElement(serialDescriptor, 1, value.modified)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || value.title != "") {
            output.encodeStringElement(serialDescriptor, 2, value.title)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 3) || value.subtitle != "") {
            output.encodeStringElement(serialDescriptor, 3, value.subtitle)
        }
        // volume is skipped when it equals 1, the same default deserialize restores, so a volume
        // of 0 is written.
        if (output.shouldEncodeElementDefault(serialDescriptor, 4) || value.volume != 1) {
            output.encodeIntElement(serialDescriptor, 4, value.volume)
        }
        // The remaining elements are skipped when they are "" or 0, each the default deserialize
        // restores, so omitted values come back unchanged.
        if (output.shouldEncodeElementDefault(serialDescriptor, 5) || value.isbn != "") {
            output.encodeStringElement(serialDescriptor, 5, value.isbn)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 6) || value.pages != 0) {
            output.encodeIntElement(serialDescriptor, 6, value.pages)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 7) || value.size != 0L) {
            output.encodeLongElement(serialDescriptor, 7, value.size)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 8) || value.year != 0) {
            output.encodeIntElement(serialDescriptor, 8, value.year)
        }
        output.endStructure(serialDescriptor)
    }
}
