/*
 * Converts ProductInfo to and from the kotlinx.serialization structured form as 17 indexed
 * elements. The descriptor fixes each element's serial name and index. childSerializers, the when
 * branches in deserialize and the calls in serialize all follow that order, so a field added or
 * moved in one place must be changed in all four. deserialize stores each element in a typed local
 * and records it in a bit mask, then fills a ProductInfo made with the no-argument constructor,
 * giving unseen properties their defaults. serialize writes the properties back at the same
 * indexes and leaves out default values.
 */
package entity.store.serializers

import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Opts in to InternalSerializationApi for the kotlinx.serialization.internal types this serializer
 * builds on.
 */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object AccountedProductsEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<ProductInfo> {
    // Every element is optional and falls back to the entity's default when absent.
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.AccountedProductsEntity", this, 17).apply {
        // The order of these calls sets the indexes: parentProductId is 0 and subProducts is 16.
        // Key-based formats such as JSON use these names as keys, so index 0 is read and written
        // under parentProductId even though it fills ProductInfo.id.
        addElement("parentProductId", true)
        addElement("productId", true)
        addElement("productType", true)
        addElement("resourceId", true)
        addElement("title", true)
        addElement("cover", true)
        addElement("price", true)
        addElement("priceCNY", true)
        addElement("originalPrice", true)
        addElement("discount", true)
        addElement("currency", true)
        addElement("purchased", true)
        addElement("activityAmount", true)
        addElement("couponAmount", true)
        addElement("activity", true)
        addElement("coupons", true)
        addElement("subProducts", true)
    }
    /**
     * There is one serializer per index, in descriptor order. Index 14 is the nullable form of
     * ActivityEntitySerializer. Indexes 15 and 16 come from ProductInfo's `$childSerializers`
     * array, whose entries are unwrapped with .value.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(Long.serializer(), Long.serializer(), Int.serializer(), String.serializer(), String.serializer(), String.serializer(), Float.serializer(), Float.serializer(), Float.serializer(), Float.serializer(), String.serializer(), Int.serializer(), Float.serializer(), Float.serializer(), ActivityEntitySerializer.nullable, ProductInfo.`$childSerializers`[15].value as kotlinx.serialization.KSerializer<*>, ProductInfo.`$childSerializers`[16].value as kotlinx.serialization.KSerializer<*>)
    /**
     * Takes indexes from decodeElementIndex, decodes each one into its local and sets that index's
     * bit. Example: input holding only index 3 with "Intro" ends with bits01 at 0x8, so title
     * becomes "Intro" and every other property gets its default, with tags and reviews set to new
     * empty lists.
     */
    override fun deserialize(decoder: Decoder): ProductInfo {
        val input = decoder.beginStructure(descriptor)
        val lazySerializers = ProductInfo.`$childSerializers`
        var isRead = true
        // Bit n marks index n as seen, so 17 elements need bits up to 0x10000, which fits in an
        // Int.
        var bits01 = 0
        var id = 0L
        var duration = 0L
        var chapterCount = 0
        var title = ""
        var author = ""
        var narrator = ""
        var rating = 0.0f
        var ratingCount = 0.0f
        var price = 0.0f
        var originalPrice = 0.0f
        var language = ""
        var format = 0
        var width = 0.0f
        var height = 0.0f
        var cover: Cover? = null
        var tags: ArrayList<String>? = null
        var urls: ArrayList<String>? = null
        // An index that appears twice overwrites the earlier primitive value, and serializable
        // elements receive the earlier value as their previous-value argument.
        while (isRead) {
            val readIndex = input.decodeElementIndex(descriptor)
            // -1 is the decoder's end-of-structure value and the only way out of the loop. Any
            // index outside 0..16 throws UnknownFieldException, so the branches must cover every
            // descriptor index.
            when (readIndex) {
                -1 -> isRead = false
                0 -> {
                    id = input.decodeLongElement(descriptor, 0)
                    bits01 = bits01 or 0x1
                }
                1 -> {
                    duration = input.decodeLongElement(descriptor, 1)
                    bits01 = bits01 or 0x2
                }
                2 -> {
                    chapterCount = input.decodeIntElement(descriptor, 2)
                    bits01 = bits01 or 0x4
                }
                3 -> {
                    title = input.decodeStringElement(descriptor, 3)
                    bits01 = bits01 or 0x8
                }
                4 -> {
                    author = input.decodeStringElement(descriptor, 4)
                    bits01 = bits01 or 0x10
                }
                5 -> {
                    narrator = input.decodeStringElement(descriptor, 5)
                    bits01 = bits01 or 0x20
                }
                6 -> {
                    rating = input.decodeFloatElement(descriptor, 6)
                    bits01 = bits01 or 0x40
                }
                7 -> {
                    ratingCount = input.decodeFloatElement(descriptor, 7)
                    bits01 = bits01 or 0x80
                }
                8 -> {
                    price = input.decodeFloatElement(descriptor, 8)
                    bits01 = bits01 or 0x100
                }
                9 -> {
                    originalPrice = input.decodeFloatElement(descriptor, 9)
                    bits01 = bits01 or 0x200
                }
                10 -> {
                    language = input.decodeStringElement(descriptor, 10)
                    bits01 = bits01 or 0x400
                }
                11 -> {
                    format = input.decodeIntElement(descriptor, 11)
                    bits01 = bits01 or 0x800
                }
                12 -> {
                    width = input.decodeFloatElement(descriptor, 12)
                    bits01 = bits01 or 0x1000
                }
                13 -> {
                    height = input.decodeFloatElement(descriptor, 13)
                    bits01 = bits01 or 0x2000
                }
                14 -> {
                    // The decoded value must be a Cover or null, or the cast throws
                    // ClassCastException.
                    cover = input.decodeNullableSerializableElement(descriptor, 14, ActivityEntitySerializer, cover) as Cover?
                    bits01 = bits01 or 0x4000
                }
                15 -> {
                    // The serializer is cast to ArrayList<String> without a type check, so the
                    // element types of the list are not verified here.
                    tags = input.decodeSerializableElement(descriptor, 15, lazySerializers[15].value as kotlinx.serialization.DeserializationStrategy<ArrayList<String>>, tags) as ArrayList<String>?
                    bits01 = bits01 or 0x8000
                }
                16 -> {
                    // Index 16, serial name subProducts, is read into urls and later stored in
                    // reviews.
                    urls = input.decodeSerializableElement(descriptor, 16, lazySerializers[16].value as kotlinx.serialization.DeserializationStrategy<ArrayList<String>>, urls) as ArrayList<String>?
                    bits01 = bits01 or 0x10000
                }
                else -> throw UnknownFieldException(readIndex)
            }
        }
        // endStructure runs after the loop so the decoder finishes this object before the result
        // is built.
        input.endStructure(descriptor)
        // For the primitives and cover, each fallback equals the local's starting value. For the
        // two lists, however, the local starts as null while the fallback is a new empty
        // ArrayList, so absent lists end up empty instead of null.
        return ProductInfo().also {
            it.id = if (bits01 and 0x1 == 0) 0L else id
            it.duration = if (bits01 and 0x2 == 0) 0L else duration
            it.chapterCount = if (bits01 and 0x4 == 0) 0 else chapterCount
            it.title = if (bits01 and 0x8 == 0) "" else title
            it.author = if (bits01 and 0x10 == 0) "" else author
            it.narrator = if (bits01 and 0x20 == 0) "" else narrator
            it.rating = if (bits01 and 0x40 == 0) 0.0f else rating
            it.ratingCount = if (bits01 and 0x80 == 0) 0.0f else ratingCount
            it.price = if (bits01 and 0x100 == 0) 0.0f else price
            // Index 9 has the serial name discount. It is read into the local originalPrice but
            // assigned to discount, and serialize writes discount back at index 9.
            it.discount = if (bits01 and 0x200 == 0) 0.0f else originalPrice
            it.language = if (bits01 and 0x400 == 0) "" else language
            it.format = if (bits01 and 0x800 == 0) 0 else format
            it.width = if (bits01 and 0x1000 == 0) 0.0f else width
            it.height = if (bits01 and 0x2000 == 0) 0.0f else height
            it.cover = if (bits01 and 0x4000 == 0) null else cover
            it.tags = if (bits01 and 0x8000 == 0) ArrayList() else tags
            it.reviews = if (bits01 and 0x10000 == 0) ArrayList() else urls
        }
    }

    /**
     * Writes elements in index order between beginStructure and endStructure, using the same
     * index-to-property mapping as deserialize, so index 9 is discount and index 16 is reviews.
     */
    override fun serialize(encoder: Encoder, value: ProductInfo) {
        val output = encoder.beginStructure(descriptor)
        val lazySerializers = ProductInfo.`$childSerializers`
        // A field is written when the format asks for defaults or it differs from its default.
        output.run {
            // A field is skipped only when it equals its default and shouldEncodeElementDefault is false.
            if (shouldEncodeElementDefault(descriptor, 0) || value.id != 0L) encodeLongElement(descriptor, 0, value.id)
            if (shouldEncodeElementDefault(descriptor, 1) || value.duration != 0L) encodeLongElement(descriptor, 1, value.duration)
            if (shouldEncodeElementDefault(descriptor, 2) || value.chapterCount != 0) encodeIntElement(descriptor, 2, value.chapterCount)
            if (shouldEncodeElementDefault(descriptor, 3) || value.title != "") encodeStringElement(descriptor, 3, value.title)
            if (shouldEncodeElementDefault(descriptor, 4) || value.author != "") encodeStringElement(descriptor, 4, value.author)
            if (shouldEncodeElementDefault(descriptor, 5) || value.narrator != "") encodeStringElement(descriptor, 5, value.narrator)
            // Floats are tested with compareTo against 0.0f, the same default that deserialize
            // gives absent float fields.
            if (shouldEncodeElementDefault(descriptor, 6) || value.rating.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 6, value.rating)
            if (shouldEncodeElementDefault(descriptor, 7) || value.ratingCount.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 7, value.ratingCount)
            if (shouldEncodeElementDefault(descriptor, 8) || value.price.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 8, value.price)
            if (shouldEncodeElementDefault(descriptor, 9) || value.discount.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 9, value.discount)
            if (shouldEncodeElementDefault(descriptor, 10) || value.language != "") encodeStringElement(descriptor, 10, value.language)
            if (shouldEncodeElementDefault(descriptor, 11) || value.format != 0) encodeIntElement(descriptor, 11, value.format)
            if (shouldEncodeElementDefault(descriptor, 12) || value.width.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 12, value.width)
            if (shouldEncodeElementDefault(descriptor, 13) || value.height.compareTo(0.0f) != 0) encodeFloatElement(descriptor, 13, value.height)
            // cover uses the same nullable ActivityEntitySerializer as deserialize. A null cover
            // is left out unless defaults are forced, and in that case it is written as null.
            if (shouldEncodeElementDefault(descriptor, 14) || value.cover != null) encodeNullableSerializableElement(descriptor, 14, ActivityEntitySerializer, value.cover)
            // The lists are gated by g0_2.C on the list instead of a null check, and shouldEncodeElementDefault
            // still forces them out.
            if (shouldEncodeElementDefault(descriptor, 15) || !com.google.android.gms.internal.play_billing.g0_2.C(value.tags)) encodeSerializableElement(descriptor, 15, lazySerializers[15].value as kotlinx.serialization.KSerializer<ArrayList<*>>, value.tags)
            if (shouldEncodeElementDefault(descriptor, 16) || !com.google.android.gms.internal.play_billing.g0_2.C(value.reviews)) encodeSerializableElement(descriptor, 16, lazySerializers[16].value as kotlinx.serialization.KSerializer<ArrayList<*>>, value.reviews)
        }
        output.endStructure(descriptor)
    }
}
