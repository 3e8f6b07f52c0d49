// UnknownFieldException and the primitive serializers are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package entity.store.serializers

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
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
 * Converts a Review to and from a structure of six optional elements. It maps market to text,
 * publishId to rating, typeKey to author, products to tags, currentPage to createdYear and
 * totalPage to createdMonth.
 */
@OptIn(InternalSerializationApi::class)
public object SuggestProductListSerializer : GeneratedSerializer<Review> {
    override val descriptor: SerialDescriptor

    init {
        // The count of 6 must match the addElement calls below, and their order fixes the indices
        // 0 to 5.
        val serialDescr = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.SuggestProductList", this, 6)
        serialDescr.addElement("market", isOptional = true)
        serialDescr.addElement("publishId", isOptional = true)
        serialDescr.addElement("typeKey", isOptional = true)
        serialDescr.addElement("products", isOptional = true)
        serialDescr.addElement("currentPage", isOptional = true)
        serialDescr.addElement("totalPage", isOptional = true)
        this.descriptor = serialDescr
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Entry 3 is the list serializer from Review.serializers at index 3. It is made nullable
        // like the two strings so that explicit nulls decode, while the Long and the two Ints are
        // non-null.
        return arrayOf(
            StringSerializer.nullable,
            LongSerializer,
            StringSerializer.nullable,
            (Review.serializers[3].value as KSerializer<ArrayList<String>>).nullable,
            IntSerializer,
            IntSerializer
        )
    }

    override fun deserialize(decoder: Decoder): Review {
        val input = decoder.beginStructure(descriptor)
        // The local names do not follow their targets: text1 holds market, text holds publishId,
        // rating holds typeKey and author holds products, as the assignments after the loop show.
        var text1: String? = null
        var text: Long = 0
        var rating: String? = null
        var author: ArrayList<String>? = null
        var createdYear: Int = 0
        var createdMonth: Int = 0
        var flags = 1
        // Element i sets bit 2^i, giving bits 1 through 32, and flags ends the loop at
        // DECODE_DONE.
        var dataFlags = 0
        while (flags == 1) {
            var index: Int
            // Any index above 5 throws UnknownFieldException.
            when (input.decodeElementIndex(descriptor = descriptor).also { index = it }) {
                CompositeDecoder.DECODE_DONE -> {
                    flags = 0
                    continue
                }
                0 -> {
                    text1 = input.decodeNullableSerializableElement<String>(
                        descriptor = descriptor,
                        index = 0,
                        deserializer = StringSerializer,
                        previousValue = text1)
                    dataFlags = dataFlags or 1
                }
                1 -> {
                    text = input.decodeLongElement(descriptor = descriptor, index = 1)
                    dataFlags = dataFlags or 2
                }
                2 -> {
                    rating = input.decodeNullableSerializableElement<String>(
                        descriptor = descriptor,
                        index = 2,
                        deserializer = StringSerializer,
                        previousValue = rating)
                    dataFlags = dataFlags or 4
                }
                3 -> {
                    // When the products key repeats, the earlier list is handed to the list
                    // deserializer as previousValue.
                    author = input.decodeNullableSerializableElement<ArrayList<String>>(
                        descriptor = descriptor,
                        index = 3,
                        deserializer = Review.serializers[3].value as DeserializationStrategy<ArrayList<String>?>,
                        previousValue = author)
                    dataFlags = dataFlags or 8
                }
                4 -> {
                    createdYear = input.decodeIntElement(descriptor = descriptor, index = 4)
                    dataFlags = dataFlags or 16
                }
                5 -> {
                    createdMonth = input.decodeIntElement(descriptor = descriptor, index = 5)
                    dataFlags = dataFlags or 32
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // For example, input with publishId 7 and products ["a"] gives dataFlags 2 or 8 = 10. So
        // text and author are "", rating is 7, tags is ["a"], and both created fields are 0.
        return Review(0).apply {
            // An absent market gives "", while a market read as null gives null, and the same
            // holds for typeKey and author.
            this.text = if (dataFlags and 1 == 0) "" else text1
            this.rating = if (dataFlags and 2 == 0) 0 else text
            this.author = if (dataFlags and 4 == 0) "" else rating
            // An absent products element leaves tags null.
            this.tags = if (dataFlags and 8 == 0) null else author
            this.createdYear = if (dataFlags and 16 == 0) 0 else createdYear
            this.createdMonth = if (dataFlags and 32 == 0) 0 else createdMonth
        }
    }

    override fun serialize(encoder: Encoder, value: Review) {
        val serialDescriptor = descriptor
        val output = encoder.beginStructure(serialDescriptor)

        // Null text and author differ from "" and are written as explicit nulls, while empty ones
        // are skipped unless the format encodes defaults.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || value.text != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer, value.text)
        }
        // A rating of 0 is left out, and decoding restores it from the publishId default.
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || value.rating != 0L) {
            output.encodeLongElement(serialDescriptor, 1, value.rating)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || value.author != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer, value.author)
        }
        // tags is written only when it is non-null or when defaults are encoded, which matches the
        // null default.
        if (output.shouldEncodeElementDefault(serialDescriptor, 3) || value.tags != null) {
            output.encodeNullableSerializableElement(
                serialDescriptor, 3, Review.serializers[3].value as KSerializer<ArrayList<*>>, value.tags)
        }
        // Zero page values are left out unless defaults are encoded, and they decode back to 0.
        if (output.shouldEncodeElementDefault(serialDescriptor, 4) || value.createdYear != 0) {
            output.encodeIntElement(serialDescriptor, 4, value.createdYear)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 5) || value.createdMonth != 0) {
            output.encodeIntElement(serialDescriptor, 5, value.createdMonth)
        }
        output.endStructure(serialDescriptor)
    }
}
