/*
 * Reads and writes a Chapter as a structure of eight optional elements. Decoding marks each
 * element it sees in bitMask0 and then fills a new Chapter, using a fixed default for each unseen
 * element. Encoding omits any element equal to that default unless the format asks for defaults.
 * Elements 0, 4, 5 and 6 are plain Long or Int values and can never be null. The three strings and
 * the list at index 7 are nullable.
 */
package entity.store.serializers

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

@OptIn(InternalSerializationApi::class)
object ProductActivitySerializer : GeneratedSerializer<Chapter> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ProductActivityEntity", this, 8).apply {
            addElement("activityId", isOptional = true)
            addElement("activityTitle", isOptional = true)
            addElement("activitySubTitle", isOptional = true)
            addElement("description", isOptional = true)
            addElement("endTime", isOptional = true)
            addElement("startTime", isOptional = true)
            addElement("expired", isOptional = true)
            addElement("products", isOptional = true)
        }

    /**
     * Index order must match the descriptor. Index 7 takes the serializer at the same position in
     * Chapter.serializers, made nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val _p = Chapter.serializers
        return arrayOf(
            Long.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Long.serializer(),
            Long.serializer(),
            Int.serializer(),
            _p[7].value.nullable
        )
    }

    override fun deserialize(decoder: Decoder): Chapter {
        val _p = Chapter.serializers
        val input = decoder.beginStructure(descriptor)
        // Bit n marks element n as seen. For input with only startTime and expired, bitMask0 is
        // 0x20 or 0x40 = 0x60, so start and index are decoded and everything else falls back to
        // its default.
        var bitMask0 = 0
        var id: Long = 0
        var title: String? = null
        var slug: String? = null
        var url: String? = null
        var end: Long = 0
        var start: Long = 0
        var index: Int = 0
        var children: ArrayList<Any?>? = null

        var done = false
        while (!done) {
            // An index the descriptor does not define throws UnknownFieldException. DECODE_DONE
            // ends the loop before endStructure is called.
            when (val i = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> done = true
                0 -> {
                    id = input.decodeLongElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    // An explicit null title still sets its bit, so Chapter keeps the null instead
                    // of the empty default.
                    title = input.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        String.serializer(),
                        title
                    )
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    slug = input.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        String.serializer(),
                        slug
                    )
                    bitMask0 = bitMask0 or 4
                }
                3 -> {
                    url= input.decodeNullableSerializableElement(
                        descriptor,
                        3,
                        String.serializer(),
                        url
                    )
                    bitMask0 = bitMask0 or 8
                }
                4 -> {
                    end= input.decodeLongElement(descriptor, 4)
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    start= input.decodeLongElement(descriptor, 5)
                    bitMask0 = bitMask0 or 0x20
                }
                6 -> {
                    index = input.decodeIntElement(descriptor, 6)
                    bitMask0 = bitMask0 or 0x40
                }
                7 -> {
                    // The serializer at index 7 of Chapter.serializers is cast so that the decoded
                    // list can be stored in children.
                    children = input.decodeNullableSerializableElement(
                        descriptor,
                        7,
                        _p[7].value as KSerializer<ArrayList<Any?>>,
                        children
                    )
                    bitMask0 = bitMask0 or 0x80
                }
                else -> throw UnknownFieldException(i)
            }
        }
        input.endStructure(descriptor)
        // Absent strings become empty strings, absent numbers 0 and absent children null. The
        // start check is written with != 0 but picks the same outcome as the others.
        return Chapter().also { val s = it
            if ((bitMask0 and 0x1) == 0) s.id = 0 else s.id = id
            if ((bitMask0 and 0x2) == 0) s.title = "" else s.title = title
            if ((bitMask0 and 0x4) == 0) s.slug =  "" else s.slug = slug
            if ((bitMask0 and 0x8) == 0) s.url = "" else s.url = url
            if ((bitMask0 and 0x10) == 0) s.end = 0 else s.end = end
            if ((bitMask0 and 0x20) != 0) s.start = start else s.start = 0
            if ((bitMask0 and 0x40) == 0) s.index = 0 else s.index = index
            if ((bitMask0 and 0x80) == 0) s.children = null else s.children = children
        }
    }

    /**
     * Each element is skipped when it equals the default deserialize would give. A null title,
     * slug or url differs from the empty default, so it is written and survives a round trip.
     */
    override fun serialize(encoder: Encoder, value: Chapter) {
        val _p = Chapter.serializers
        encoder.beginStructure(descriptor).apply {
            if (shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) encodeLongElement(descriptor, 0, value.id)
            if (shouldEncodeElementDefault(descriptor, 1) || value.title != "")
                encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.title)
            if (shouldEncodeElementDefault(descriptor, 2) || value.slug != "")
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.slug)
            if (shouldEncodeElementDefault(descriptor, 3) || value.url != "")
                encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.url)
            if (shouldEncodeElementDefault(descriptor, 4) || value.end != 0L) encodeLongElement(descriptor, 4, value.end)
            if (shouldEncodeElementDefault(descriptor, 5) || value.start != 0L) encodeLongElement(descriptor, 5, value.start)
            if (shouldEncodeElementDefault(descriptor, 6) || value.index != 0)
                encodeIntElement(descriptor, 6, value.index)
            // children is written only when non-null, because null is what an absent element
            // decodes to.
            if (shouldEncodeElementDefault(descriptor, 7) || value .children != null)
                encodeNullableSerializableElement(
                descriptor, 7, _p[7].value, value.children
            )
        }.endStructure(descriptor)
    }
}
