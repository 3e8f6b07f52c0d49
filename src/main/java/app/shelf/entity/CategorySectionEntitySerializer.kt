/*
 * Encodes and decodes CategorySectionEntity as a structure of five required elements. serialize
 * writes every element in index order. deserialize reads elements in whatever order the decoder
 * reports them and sets one bit per element. It then hands that mask to the entity's six-argument
 * constructor, which throws unless all five were read. Both directions take the previewBooks list
 * serializer from the entity's lazy childSerializers slot.
 */
package app.shelf.entity

import com.pelnetec.talnenia.entity.shelf.ShelfBookEntity
import kotlinx.serialization.DeserializationStrategy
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

object CategorySectionEntitySerializer : GeneratedSerializer<CategorySectionEntity> {
    override val descriptor: SerialDescriptor

    init {
        // Indices 0 to 4 follow this addElement order and must match those used in serialize,
        // deserialize and childSerializers; false marks each element as required.
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.CategorySectionEntity", this, 5)
        serialDescriptor.addElement("categoryId", false)
        serialDescriptor.addElement("categoryName", false)
        serialDescriptor.addElement("totalCount", false)
        serialDescriptor.addElement("previewBooks", false)
        serialDescriptor.addElement("latestReadAt", false)
        descriptor = serialDescriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val field = CategorySectionEntity.childSerializers
        // Reading value creates the lazy list serializer on the first call.
        return arrayOf(LongSerializer, StringSerializer, IntSerializer, field[3]!!.value, LongSerializer)
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: CategorySectionEntity) {
        val desc = descriptor

        val arg = encoder.beginStructure(desc)
        val field = CategorySectionEntity.childSerializers

        arg.encodeLongElement(desc, 0, value.categoryId)
        arg.encodeStringElement(desc, 1, value.categoryName)
        arg.encodeIntElement(desc, 2, value.totalCount)
        arg.encodeSerializableElement(desc, 3, field[3]!!.value as KSerializer<List<ShelfBookEntity>>, value.previewBooks)
        arg.encodeLongElement(desc, 4, value.latestReadAt)
        arg.endStructure(desc)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): CategorySectionEntity {
        val serialDescriptor = descriptor
        val ord = decoder.beginStructure(serialDescriptor)
        val field = CategorySectionEntity.childSerializers
        // Element i sets bit 1 shl i, so all five together give 31.
        var codecBitMask = 0
        var categoryId = 0L
        var categoryName: String? = null
        var totalCount = 0
        var previewBooks: List<ShelfBookEntity>? = null
        var latestReadAt = 0L
        var go = true

        while (go) {
            // The format may report elements in any order; DECODE_DONE ends the loop.
            when (val index = ord.decodeElementIndex(serialDescriptor)) {
                CompositeDecoder.DECODE_DONE -> go = false
                0 -> {
                    categoryId = ord.decodeLongElement(serialDescriptor, index)
                    codecBitMask = codecBitMask or 1
                }
                1 -> {
                    categoryName = ord.decodeStringElement(serialDescriptor, index)
                    codecBitMask = codecBitMask or 2
                }
                2 -> {
                    totalCount = ord.decodeIntElement(serialDescriptor, index)
                    codecBitMask = codecBitMask or 4
                }
                3 -> {
                    // The list decoded so far is handed to the decoder as the previous value.
                    previewBooks = ord.decodeSerializableElement(
                        serialDescriptor, index,
                        field[3]!!.value as DeserializationStrategy<List<ShelfBookEntity>>, previewBooks
                    )
                    codecBitMask = codecBitMask or 8
                }
                4 -> {
                    latestReadAt = ord.decodeLongElement(serialDescriptor, index)
                    codecBitMask = codecBitMask or 16
                }
                else -> throw UnknownFieldException(index)
            }
        }

        ord.endStructure(serialDescriptor)
        // The zero and null starting values can reach the entity only if its constructor's mask
        // check passes, and that check requires every field to have been read.
        return CategorySectionEntity(codecBitMask, categoryId, categoryName, totalCount, previewBooks, latestReadAt)
    }

}
