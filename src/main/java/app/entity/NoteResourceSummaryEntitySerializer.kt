// The serializer reaches the serialization library's published internal classes directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.entity

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Maps NoteResourceSummaryEntity to six optional, non-null elements: four strings and two longs,
 * all read and written with primitive element calls.
 */
public object NoteResourceSummaryEntitySerializer : GeneratedSerializer<NoteResourceSummaryEntity> {

    /**
     * Every element is optional, and indices 0 to 5 must match childSerializers and both the
     * decode and encode branches.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.NoteResourceSummaryEntity", this, 6).apply {
        addElement("resourceId", true)
        addElement("name", true)
        addElement("cover", true)
        addElement("authors", true)
        addElement("productId", true)
        addElement("lastUpdateTime", true)
    }

    /**
     * No entry is nullable, so a null in the input for any of these keys cannot be stored.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer,
        StringSerializer,
        StringSerializer,
        StringSerializer,
        LongSerializer,
        LongSerializer)

    /**
     * Reads elements until DECODE_DONE. Each value lands in a local that starts at its default,
     * and its seen bit is set; any other index throws UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): NoteResourceSummaryEntity = decoder.decodeStructure(descriptor) {
        var seen = 0
        var resourceId = ""
        var name = ""
        var cover = ""
        var authors = ""
        var productId = 0L
        var lastUpdateTime = 0L

        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    resourceId = decodeStringElement(descriptor, 0)
                    seen = seen or 0x1
                }
                1 -> {
                    name = decodeStringElement(descriptor, 1)
                    seen = seen or 0x2
                }
                2 -> {
                    cover = decodeStringElement(descriptor, 2)
                    seen = seen or 0x4
                }
                3 -> {
                    authors = decodeStringElement(descriptor, 3)
                    seen = seen or 0x8
                }
                4 -> {
                    productId = decodeLongElement(descriptor, 4)
                    seen = seen or 0x10
                }
                5 -> {
                    lastUpdateTime = decodeLongElement(descriptor, 5)
                    seen = seen or 0x20
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // Absent keys fall back to "" or 0L, which are the same values the locals started with.
        // Changing a default therefore means changing the local, this fallback and the comparison
        // in serialize together. Example: {"name":"A"} sets seen to 0x2 and yields name "A" with
        // every other field at its default.
        NoteResourceSummaryEntity(
            resourceId = if ((seen and 0x1) == 0) "" else resourceId,
            name = if ((seen and 0x2) == 0) "" else name,
            cover = if ((seen and 0x4) == 0) "" else cover,
            authors = if ((seen and 0x8) == 0) "" else authors,
            productId = if ((seen and 0x10) == 0) 0L else productId,
            lastUpdateTime = if ((seen and 0x20) == 0) 0L else lastUpdateTime)

    }

    /**
     * A field equal to "" or 0 is omitted unless the format encodes defaults; for example,
     * productId 0 is not written.
     */
    override fun serialize(encoder: Encoder, value: NoteResourceSummaryEntity): Unit = encoder.encodeStructure(descriptor) {
        if (shouldEncodeElementDefault(descriptor, 0) || value.resourceId != "") {
            encodeStringElement(descriptor, 0, value.resourceId)
        }
        if (shouldEncodeElementDefault(descriptor, 1) || value.name != "") {
            encodeStringElement(descriptor, 1, value.name)
        }
        if (shouldEncodeElementDefault(descriptor, 2) || value.cover != "") {
            encodeStringElement(descriptor, 2, value.cover)
        }
        if (shouldEncodeElementDefault(descriptor, 3) || value.authors != "") {
            encodeStringElement(descriptor, 3, value.authors)
        }
        if (shouldEncodeElementDefault(descriptor, 4) || value.productId != 0L) {
            encodeLongElement(descriptor, 4, value.productId)
        }
        if (shouldEncodeElementDefault(descriptor, 5) || value.lastUpdateTime != 0L) {
            encodeLongElement(descriptor, 5, value.lastUpdateTime)
        }
    }
}
