/*
 * Reads and writes a Series as a structure of sixteen optional elements, with each element index
 * tied to one Series property in descriptor order. Decoding loops over the element indices the
 * input yields and records each one seen in a bit mask. After the loop it fills a new Series,
 * giving every unseen element a fixed default. Encoding writes an element only when the format
 * asks for defaults or the property differs from that default, so an omitted element reads back as
 * the same value. The descriptor, childSerializers, deserialize and serialize must all keep the
 * same index order and types.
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
object FavoriteBookSerializer: GeneratedSerializer<Series> {
    /**
     * The order of addElement calls fixes the indices used below: index 0 is id, index 5 is read
     * into url and index 15 into items. Every element is optional, so input missing any of them
     * still decodes.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.FavoriteBookEntity", this, 16)
            .apply {
                addElement("id", isOptional = true)
                addElement("productId", isOptional = true)
                addElement("title", isOptional = true)
                addElement("cover", isOptional = true)
                addElement("author", isOptional = true)
                addElement("currency", isOptional = true)
                addElement("putInPrice", isOptional = true)
                addElement("currentPrice", isOptional = true)
                addElement("originalPrice", isOptional = true)
                addElement("priceCNY", isOptional = true)
                addElement("discount", isOptional = true)
                addElement("isPurchased", isOptional = true)
                addElement("status", isOptional = true)
                addElement("lastUpdateTime", isOptional = true)
                addElement("createTime", isOptional = true)
                addElement("activities", isOptional = true)
            }

    /**
     * Gives one serializer per element in descriptor order. Only index 0 is a non-nullable Long,
     * and index 15 reuses the entry at the same position in Series.serializers, made nullable. A
     * change to an element's type has to be made here, in deserialize and in serialize.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val _p = Series.serializers
        return arrayOf(Long.serializer(),
            Long.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            String.serializer().nullable,
            Double.serializer().nullable,
            Double.serializer().nullable,
            Double.serializer().nullable,
            Double.serializer().nullable,
            Double.serializer().nullable,
            Int.serializer().nullable,
            Int.serializer().nullable,
            Long.serializer().nullable,
            Long.serializer().nullable,
            _p[15].value.nullable)
    }

    /**
     * Each local starts at a placeholder. After the loop, the mask b decides whether the decoded
     * value or the element's default goes into the new Series.
     */
    override fun deserialize(decoder: Decoder): Series {
        val _p = Series.serializers
        val dec = decoder.beginStructure(descriptor)
        // Bit n is set when element n is decoded. For example, input with only title and status
        // (indices 2 and 12) leaves b at 4 or 4096 = 4100, so only name and count take decoded
        // values.
        var b = 0
        var id = 0L
        // The locals are nullable because a decoded element may carry an explicit null. Its bit is
        // still set, so the null is kept rather than replaced by the default.
        var position: Long? = null
        var name: String? = null
        var slug: String? = null
        var description: String? = null
        var url: String? = null
        var latitude: Double? = null
        var longitude: Double? = null
        var altitude: Double? = null
        var speed: Double? = null
        var bearing: Double? = null
        var accuracy: Int? = null
        var count: Int? = null
        var createdAt: Long? = null
        var updatedAt: Long? = null
        var items: ArrayList<Any?>? = null

        // The loop ends only on DECODE_DONE, and endStructure is called after that, once the
        // decoder has reported no more elements.
        var otherByteDeserialized = false
        while (!otherByteDeserialized) {
            // An index the descriptor does not define ends decoding with UnknownFieldException.
            when (val i = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> otherByteDeserialized = true
                0 -> {
                    // id is the only element read as a plain Long, so it can never be null, and a
                    // repeated id overwrites the earlier value.
                    id = dec.decodeLongElement(descriptor, 0)
                    b = b or 1
                }
                1 -> {
                    // The current local is passed as the previous value, so the decoder sees what
                    // an earlier occurrence of the same element produced.
                    position = dec.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        Long.serializer(),
                        position
                    )
                    b = b or 2
                }
                2 -> {
                    name= dec.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        String.serializer(),
                        name
                    )
                    b = b or 4
                }
                3 -> {
                    slug = dec.decodeNullableSerializableElement(
                        descriptor,
                        3,
                        String.serializer(),
                        slug
                    )
                    b = b or 8
                }
                4 -> {
                    description= dec.decodeNullableSerializableElement(
                        descriptor,
                        4,
                        String.serializer(),
                        description
                    )
                    b = b or 16
                }
                5 -> {
                    url = dec.decodeNullableSerializableElement(
                        descriptor,
                        5,
                        String.serializer(),
                        url
                    )
                    b = b or 32
                }
                6 -> {
                    latitude = dec.decodeNullableSerializableElement(
                        descriptor,
                        6,
                        Double.serializer(),
                        latitude
                    )
                    b = b or 64
                }
                7 -> {
                    longitude = dec.decodeNullableSerializableElement(
                        descriptor,
                        7,
                        Double.serializer(),
                        longitude
                    )
                    b = b or 128
                }
                8 -> {
                    altitude = dec.decodeNullableSerializableElement(
                        descriptor,
                        8,
                        Double.serializer(),
                        altitude
                    )
                    b = b or 256
                }
                9 -> {
                    speed = dec.decodeNullableSerializableElement(
                        descriptor,
                        9,
                        Double.serializer(),
                        speed
                    )
                    b = b or 512
                }
                10 -> {
                    bearing= dec.decodeNullableSerializableElement(
                        descriptor,
                        10,
                        Double.serializer(),
                        bearing
                    )
                    b = b or 1024
                }
                11 -> {
                    accuracy = dec.decodeNullableSerializableElement(
                        descriptor,
                        11,
                        Int.serializer(),
                        accuracy
                    )
                    b = b or 2048
                }
                12 -> {
                    count = dec.decodeNullableSerializableElement(
                        descriptor,
                        12,
                        Int.serializer(),
                        count
                    )
                    b = b or 4096
                }
                13 -> {
                    createdAt = dec.decodeNullableSerializableElement(
                        descriptor,
                        13,
                        Long.serializer(),
                        createdAt
                    )
                    b = b or 8192
                }
                14 -> {
                    updatedAt = dec.decodeNullableSerializableElement(
                        descriptor,
                        14,
                        Long.serializer(),
                        updatedAt
                    )
                    b = b or 16_384
                }
                15 -> {
                    // The list serializer comes from index 15 of Series.serializers and is cast so
                    // that its result can be stored in items.
                    items = dec.decodeNullableSerializableElement(
                        descriptor,
                        15,
                        _p[15].value as KSerializer<ArrayList<Any?>?>,
                        items
                    )
                    b = b or 32_768
                }
                else -> throw UnknownFieldException(i)
            }
        }
        dec.endStructure(descriptor)
        // Series is built with its no-argument constructor, and each of the sixteen mapped
        // properties is then assigned, so the defaults below decide unseen elements.
        return Series().also { val s = it
            // id needs no mask check because its local already starts at 0L, the value an absent
            // id would get.
            s.id = id
            // An absent position becomes 0L rather than null, which is why serialize writes a null
            // position explicitly.
            s.position = if((b and 0x2) == 0) 0L else position
            s.name = if ((b and 0x4) == 0) "" else name
            s.slug=  if ((b and 0x8) == 0) "" else slug
            s.description = if ((b and 0x10) == 0) "" else description
            // An absent element 5 yields the string USD, not the empty string used for the other
            // text elements. serialize leaves it out only when url equals USD.
            s.url=  if ((b and 0x20) == 0) "USD" else url
            s.latitude=  if ((b and 0x40) == 0) 0.0 else latitude
            s.longitude=  if ((b and 0x80) == 0) 0.0 else longitude
            s.altitude=  if ((b and 0x100) == 0) 0.0 else altitude
            s.speed=  if ((b and 0x200) == 0) 0.0 else speed
            s.bearing= if ((b and 0x400) == 0) 0.0 else bearing
            s.accuracy= if ((b and 0x800) == 0) 0 else accuracy
            s.count= if ((b and 0x1000) == 0) 0 else count
            s.createdAt= if ((b and 0x2000) == 0) 0L else createdAt
            s.updatedAt= if ((b and 0x4000) == 0) 0L else updatedAt
            // items is the only element whose absent value is null.
            s.items= if ((b and 0x8000) == 0) null else items
        }
    }

    /**
     * Each condition pairs with the default used in deserialize, so a value equal to its default
     * is dropped unless shouldEncodeElementDefault asks for it. For example, name = null is
     * written because null differs from the empty default, and reading it back sets bit 4 and
     * keeps the null.
     */
    override fun serialize(encoder: Encoder, value: Series) {
        val serializers = Series.serializers
        encoder.beginStructure(descriptor).apply {
            if (shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) encodeLongElement(descriptor, 0, value.id)
            // position is written when it is null or non-zero. Skipping a null would make it
            // decode as 0L.
            if (shouldEncodeElementDefault(descriptor, 1) || value.position == null || value.position != 0L)
                encodeNullableSerializableElement(descriptor, 1, Long.serializer(), value.position)
            if (shouldEncodeElementDefault(descriptor, 2) || value.name != "")
                encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.name)
            if (shouldEncodeElementDefault(descriptor, 3) || value.slug != "")
                encodeNullableSerializableElement(descriptor, 3, String.serializer(), value.slug)
            if (shouldEncodeElementDefault(descriptor, 4) || value.description != "")
                encodeNullableSerializableElement(descriptor, 4, String.serializer(), value.description)
            if (shouldEncodeElementDefault(descriptor, 5) || value.url != "USD")
                encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.url)
            // The Double and Int elements compare with 0.0 and 0, so a null value is always
            // written and decodes back as null.
            if (shouldEncodeElementDefault(descriptor, 6) || value.latitude != 0.0)
                encodeNullableSerializableElement(descriptor, 6, Double.serializer(), value.latitude)
            if (shouldEncodeElementDefault(descriptor, 7) || value.longitude != 0.0)
                encodeNullableSerializableElement(descriptor, 7, Double.serializer(), value.longitude)
            if (shouldEncodeElementDefault(descriptor, 8) || value.altitude != 0.0)
                encodeNullableSerializableElement(descriptor, 8, Double.serializer(), value.altitude)
            if (shouldEncodeElementDefault(descriptor, 9) || value.speed != 0.0)
                encodeNullableSerializableElement(descriptor, 9, Double.serializer(), value.speed)
            if (shouldEncodeElementDefault(descriptor, 10) || value.bearing != 0.0)
                encodeNullableSerializableElement(descriptor, 10, Double.serializer(), value.bearing)
            if (shouldEncodeElementDefault(descriptor, 11) || value.accuracy != 0)
                encodeNullableSerializableElement(descriptor, 11, Int.serializer(), value.accuracy)
            if (shouldEncodeElementDefault(descriptor, 12) || value.count != 0)
                encodeNullableSerializableElement(descriptor, 12, Int.serializer(), value.count)
            if (shouldEncodeElementDefault(descriptor, 13) || value.createdAt != 0L)
                encodeNullableSerializableElement(descriptor, 13, Long.serializer(), value.createdAt)
            if (shouldEncodeElementDefault(descriptor, 14) || value.updatedAt != 0L)
                encodeNullableSerializableElement(descriptor, 14, Long.serializer(), value.updatedAt)
            // items is written only when non-null, matching its null default. It uses the
            // serializer at index 15 of Series.serializers without the cast deserialize needs.
            if (shouldEncodeElementDefault(descriptor, 15) || value.items!=null)
                encodeNullableSerializableElement(descriptor, 15, serializers[15].value, value.items)
        }.endStructure(descriptor)
    }
}
