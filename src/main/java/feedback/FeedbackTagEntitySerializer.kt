/*
 * Converts FeedbackTagEntity to and from kotlinx.serialization formats as a structure of three
 * optional elements at indices 0 to 2: Long tagId, String tagName and Int displayOrder. The
 * descriptor, childSerializers, the decode loop and the encode calls are tied together by these
 * indices, so the order must match in all four places. Decoding gathers values into nullable
 * locals, records each read in a bit mask, and then fills a new entity. Absent elements get 0,
 * empty string or 0. Encoding drops any element equal to that default unless the format requests
 * defaults.
 */
@file:OptIn(InternalSerializationApi::class)

package feedback

import com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity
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

object FeedbackTagEntitySerializer : GeneratedSerializer<FeedbackTagEntity> {
    private val pluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.FeedbackTagEntity", this, 3
    ).also {
        it.addElement("tagId",true)
        it.addElement("tagName",true)
        it.addElement("displayOrder",true)
    }

    override val descriptor: SerialDescriptor = pluginGeneratedSerialDescriptor

    /**
     * Listed in element-index order; each entry's type must match the decode and encode element
     * calls used for the same index.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        String.serializer(),
        Int.serializer(),
    )
    override fun deserialize(decoder: Decoder): FeedbackTagEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        var tagId: Long? = null
        var tagName: String? = null
        var displayOrder: Int? = null
        // Bit i is set once element i has been read; unread elements get their defaults.
        var bitMask0 = 0
        do {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            // Within this loop a repeated index simply overwrites the local with the later value;
            // any index other than DECODE_DONE or 0 to 2 aborts with UnknownFieldException.
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    tagId = compositeDecoder.decodeLongElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x00000001
                }
                1 -> {
                    tagName = compositeDecoder.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x00000002
                }
                2 -> {
                    displayOrder = compositeDecoder.decodeIntElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x00000004
                }
                else -> throw UnknownFieldException(index)
            }
        } while (true)
        compositeDecoder.endStructure(descriptor)
        val result = FeedbackTagEntity()
        if ((bitMask0 and 0x00000001) == 0) {
            result.tagId = 0;
        } else result.tagId = tagId as Long;
        // Example: input {"tagId":5} leaves bitMask0 = 0x1, so tagId is 5 while tagName becomes ""
        // and displayOrder becomes 0.
        if ((bitMask0 and 0x00000002) == 0) {
            result.tagName = "";
        } else result.tagName = tagName as String;
        if ((bitMask0 and 0x00000004) == 0) {
            result.displayOrder = 0;
        } else result.displayOrder = displayOrder as Int;
        return result
    }

    override fun serialize(encoder: Encoder, value: FeedbackTagEntity) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        // The defaults compared here (0L, "", 0) must stay the same as the ones assigned in
        // deserialize, or fields omitted on encoding would come back with different values.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.tagId != 0L)
            compositeEncoder.encodeLongElement(descriptor, 0, value.tagId)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.tagName != "")
            compositeEncoder.encodeStringElement(descriptor, 1, value.tagName)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.displayOrder != 0)
            compositeEncoder.encodeIntElement(descriptor, 2, value.displayOrder)
        compositeEncoder.endStructure(descriptor)
    }
}
