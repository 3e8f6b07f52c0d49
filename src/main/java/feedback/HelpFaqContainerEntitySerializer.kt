/*
 * Converts HelpFaqContainerEntity to and from kotlinx.serialization formats as three optional
 * elements: Long id, String title, and a nullable list of HelpArticleEntity under the key
 * articles. The list goes through ListSerializer wrapping HelpArticleEntity.serializer(), so each
 * article is handled as a nested structure. Decoding records read elements in bitMask0 and builds
 * a new entity, storing the list in articleList. Encoding writes the list whenever it is non-null,
 * even when it is empty.
 */
@file:OptIn(InternalSerializationApi::class)

package feedback

import com.pelnetec.talnenia.entity.feedback.HelpArticleEntity
import com.pelnetec.talnenia.entity.feedback.HelpFaqContainerEntity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object HelpFaqContainerEntitySerializer : GeneratedSerializer<HelpFaqContainerEntity> {
    private val pluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.feedback.HelpFaqContainerEntity", this, 3
    ).also {
        it.addElement("id",true)
        it.addElement("title",true)
        // The key is articles although the entity property it fills is articleList; only the key
        // appears in the encoded data.
        it.addElement("articles",true)
    }

    override val descriptor: SerialDescriptor = pluginGeneratedSerialDescriptor

    /**
     * The nullable wrapper matches the decodeNullableSerializableElement and
     * encodeNullableSerializableElement calls below, which accept a null list as an element value.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Long.serializer(),
        String.serializer(),
        ListSerializer(HelpArticleEntity.serializer()).nullable
    )
    override fun deserialize(decoder: Decoder): HelpFaqContainerEntity {
        val descriptor = descriptor
        val compositeDecoder = decoder.beginStructure(descriptor)
        var id: Long? = null
        var title: String? = null
        var articles: List<HelpArticleEntity>? = null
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
                    // A null in the input still sets bit 0x4, so the entity ends with articleList
                    // null, just as when the key is absent.
                    articles = compositeDecoder.decodeNullableSerializableElement(descriptor, 2, ListSerializer(HelpArticleEntity.serializer()),articles) as List<HelpArticleEntity>?
                    bitMask0 = bitMask0 or 0x00000004
                }
                else -> throw UnknownFieldException(index)
            }
        } while (true)
        compositeDecoder.endStructure(descriptor)
        val result = HelpFaqContainerEntity()
        if ((bitMask0 and 0x00000001) == 0)
            result.id = 0;
        else result.id = id as Long;
        if ((bitMask0 and 0x00000002) == 0)
            result.title = "";
        else result.title = title as String;
        // Unlike the other fields, the default here is null rather than an empty list, so callers
        // must handle articleList being null after decoding.
        if ((bitMask0 and 0x00000004) == 0)
            result.articleList = null;
        else result.articleList = articles;
        return result
    }

    override fun serialize(encoder: Encoder, value: HelpFaqContainerEntity) {
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || value.id != 0L)
            compositeEncoder.encodeLongElement(descriptor, 0, value.id)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || value.title != "")
            compositeEncoder.encodeStringElement(descriptor, 1, value.title)
        // Example: articleList = emptyList() is non-null, so it is encoded as an empty list and
        // decodes back as empty; a null list is skipped under formats that skip defaults.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || value.articleList != null)
            compositeEncoder.encodeNullableSerializableElement(descriptor, 2, ListSerializer(HelpArticleEntity.serializer()), value.articleList)
        compositeEncoder.endStructure(descriptor)
    }
}
