/*
 * Converts ProductCountEntity to and from a two-element structure, categoryId at index 0 and
 * productCount at index 1. serialize leaves out an element equal to 0 unless the format asks for
 * defaults. deserialize sets bit 1 or bit 2 as it reads each element and then builds the entity,
 * giving 0 to any element it did not see.
 */
@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

import com.pelnetec.talnenia.entity.store.ProductCountEntity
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

object ProductCountEntitySerializer : GeneratedSerializer<ProductCountEntity> {


    /**
     * Both elements are optional, so an empty structure decodes to categoryId 0L and productCount
     * 0.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ProductCountEntity", this, 2).apply {
                addElement("categoryId", true)
                addElement("productCount", true)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Long.serializer(), Int.serializer())
    }

    override fun serialize(encoder: Encoder, value: ProductCountEntity) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // A categoryId of 0L is skipped unless defaults are forced, and a categoryId of 7 is
        // written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) ||
                value.categoryId != 0L
        ) {
            compositeEncoder.encodeLongElement(descriptor, 0, value.categoryId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) ||
                value.productCount != 0
        ) {
            compositeEncoder.encodeIntElement(descriptor, 1, value.productCount)
        }
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): ProductCountEntity {
        var field: Int
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seen = 0
        var productCount = 0
        var categoryId = 0L
        var loop = true
        while (loop) {
            // DECODE_DONE ends the loop. Any index other than 0 or 1 throws UnknownFieldException.
            field = compositeDecoder.decodeElementIndex(descriptor)
            when (field) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> {
                    categoryId = compositeDecoder.decodeLongElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    productCount = compositeDecoder.decodeIntElement(descriptor, 1)
                    seen = seen or 2
                }
                else -> throw UnknownFieldException(field)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // If only productCount arrived, seen is 2 and seen and 1 is 0, so categoryId is set to 0L.
        return ProductCountEntity().also { _entity ->
            _entity.categoryId = if (seen and 1 == 0) 0L else categoryId
            _entity.productCount = if (seen and 2 == 0) 0 else productCount
        }
    }
}
