/*
 * Converts HelpArticleEntity to and from kotlinx.serialization formats as a four-element
 * structure: Long id, String title, String content and Long createTime. deserialize loops on
 * decodeElementIndex until DECODE_DONE. It stores each value in a nullable local and sets bit 1
 * shl index in bitMask0. It then creates an empty entity and copies in each value, or its default
 * of 0 or empty string. serialize mirrors this, skipping any field equal to that same default
 * unless shouldEncodeElementDefault says to write it.
 */
@file:OptIn(InternalSerializationApi::class)

package feedback

import com.pelnetec.talnenia.entity.feedback.HelpArticleEntity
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

object HelpArticleEntitySerializer : GeneratedSerializer<HelpArticleEntity> {
    private val pluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.HelpArticleEntity", this, 4
    ).also {
        // These element names are the keys that name-based formats such as JSON use, in this index
        // order; all four are flagged optional.
        it.addElement("id",true)
        it.addElement("title",true)
        it.addElement("content",true)
        it.addElement("createTime",true)
    }

    override val descriptor: SerialDescriptor = pluginGeneratedSerialDescriptor

    /**
     * Indices 1 and 2 both use String.serializer(), so the decode loop tells title from content
     * only by element index, never by type.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        String.serializer(),
        String.serializer(),
        Long.serializer()
    )
    override fun deserialize(decoder: Decoder): HelpArticleEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        var id: Long? = null
        var title: String? = null
        var content: String? = null
        var createTime: Long? = null
        // Bit i is set once element i has been read; unread elements get their defaults.
        var bitMask0 = 0
        do {
            val index = compositeDecoder.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    id = compositeDecoder.decodeLongElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x00000001
                }
                1 -> {
                    title = compositeDecoder.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x00000002
                }
                2 -> {
                    content = compositeDecoder.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x00000004
                }
                // Bit 0x8 is the fourth bit, matching index 3; each case sets a distinct bit so
                // the checks below can tell which elements arrived.
                3 -> {
                    createTime = compositeDecoder.decodeLongElement(descriptor, 3)
                    bitMask0 = bitMask0 or 0x00000008
                }
                else -> throw UnknownFieldException(index)
            }
        } while (true)
        compositeDecoder.endStructure(descriptor)
        // The entity is built only after the loop and endStructure have finished, so an exception
        // while decoding leaves no half-filled result; each field is then set by exactly one
        // branch below.
        val result = HelpArticleEntity()
        if ((bitMask0 and 0x00000001) == 0)
            result.id = 0;
        else result.id = id as Long;
        if ((bitMask0 and 0x00000002) == 0)
            result.title = "";
        else result.title = title as String;
        if ((bitMask0 and 0x00000004) == 0)
            result.content = "";
        else result.content = content as String;
        // Example: input with id 7 and createTime 1000 but no text gives bitMask0 = 0x9, so title
        // and content both fall back to empty strings.
        if ((bitMask0 and 0x00000008) == 0)
            result.createTime = 0;
        else result.createTime = createTime as Long;
        return result
    }

    override fun serialize(encoder: Encoder, value: HelpArticleEntity) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.id != 0L)
            compositeEncoder.encodeLongElement(descriptor, 0, value.id)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.title != "")
            compositeEncoder.encodeStringElement(descriptor, 1, value.title)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.content != "")
            compositeEncoder.encodeStringElement(descriptor, 2, value.content)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || value.createTime != 0L)
            compositeEncoder.encodeLongElement(descriptor, 3, value.createTime)
        compositeEncoder.endStructure(descriptor)
    }
}
