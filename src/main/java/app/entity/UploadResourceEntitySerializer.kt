/*
 * Hand-written kotlinx.serialization serializer for UploadResourceEntity with two optional,
 * nullable elements: clientArchiveId at index 0 and a list of ResourceInfoEntity at index 1.
 * Decoding collects values and a seen-bitmask, then fills a new entity, giving an absent element
 * an empty string or an empty ArrayList. Encoding leaves an element out when it equals that
 * default, unless the format asks for defaults, so an omitted key decodes back to the same value.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import com.pelnetec.talnenia.entity.UploadResourceEntity
import com.pelnetec.talnenia.entity.ResourceInfoEntity
import kotlinx.serialization.internal.ArrayListSerializer

object UploadResourceEntitySerializer : GeneratedSerializer<UploadResourceEntity> {
    /** The serializer of resourceInfoList (index 1), built on first use. */
    @Suppress("UNCHECKED_CAST")
    private val resourceInfoListSerializer: KSerializer<ArrayList<ResourceInfoEntity>> by lazy {
        ArrayListSerializer(ResourceInfoEntity.serializer()) as KSerializer<ArrayList<ResourceInfoEntity>>
    }

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.UploadResourceEntity",
        this,
        2
    ).apply {
        addElement("clientArchiveId", isOptional = true)
        addElement("resourceInfoList", isOptional = true)
    }

    /**
     * Order must follow the descriptor indices; both are wrapped as nullable so explicit nulls can
     * be read and written.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer.nullable,
            resourceInfoListSerializer.nullable,
        )
    }

    override fun deserialize(decoder: Decoder): UploadResourceEntity {
        val input = decoder.beginStructure(descriptor)
        var clientArchiveId: String? = null
        var resourceInfoList: ArrayList<ResourceInfoEntity>? = null
        // Bit 0 marks clientArchiveId as read, bit 1 the list.
        var seenMask = 0

        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    clientArchiveId = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer, clientArchiveId)
                    seenMask = seenMask or (1 shl 0)
                }
                1 -> {
                    // Reading this element first touches the lazy property, which then creates the
                    // list serializer.
                    resourceInfoList = input.decodeNullableSerializableElement(descriptor, 1, resourceInfoListSerializer, resourceInfoList)
                    seenMask = seenMask or (1 shl 1)
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)

        return UploadResourceEntity().apply {
            // Absent gives "", while a decoded null stays null, so the two cases differ after
            // decoding.
            this.clientArchiveId = if (seenMask and (1 shl 0)  == 0) "" else clientArchiveId
            this.resourceInfoList = if (seenMask and (1 shl 1)  == 0) arrayListOf() else resourceInfoList
        }
    }

    override fun serialize(encoder: Encoder, value: UploadResourceEntity) {
        val output = encoder.beginStructure(descriptor)
        // Null differs from "", so a null clientArchiveId is written as an explicit null and
        // decodes back to null.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.clientArchiveId != "") {
            output.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.clientArchiveId)
        }
        // List equality makes any empty list count as the default and be skipped, while a null
        // list is written as explicit null. Example: an empty resourceInfoList writes no key and
        // decodes to a new empty ArrayList.
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.resourceInfoList != arrayListOf<Any>()) {
            output.encodeNullableSerializableElement(descriptor, 1, resourceInfoListSerializer, value.resourceInfoList)
        }
        output.endStructure(descriptor)
    }
}
