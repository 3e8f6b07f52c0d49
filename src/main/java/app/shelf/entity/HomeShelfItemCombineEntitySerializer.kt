/*
 * Converts BookRecord to and from a three-element structure (dataType, bookItemEntity and
 * archiveEntity), which maps onto the record's type, metadata and settings. deserialize reads
 * elements in whatever order the decoder reports them and records each one seen in a bit mask.
 * After endStructure it fills a fresh BookRecord, using RESOURCE or null for anything absent.
 * serialize writes each element only when the encoder asks for defaults or the value differs from
 * that same default, so both directions agree on what an absent element means. Both directions
 * reuse the element serializers in the index order that childSerializers lists.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.shelf.entity

import com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object HomeShelfItemCombineEntitySerializer : GeneratedSerializer<BookRecord> {
    override val descriptor: SerialDescriptor
    get() = serialDescriptor

    /**
     * All three elements are registered as optional (true), so input may lack any of them. Their
     * position here is the index that childSerializers, deserialize and serialize all use.
     */
    private val serialDescriptor: SerialDescriptor = run {
        val pluginDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.HomeShelfItemCombineEntity", this, 3)
        val elements = pluginDescriptor
        elements.addElement("dataType", true)
        elements.addElement("bookItemEntity", true)
        elements.addElement("archiveEntity", true)
        pluginDescriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index order must match addElement. Slot 0 forces the lazy serializer held in
        // BookRecord.childSerializers slot 0. Slots 1 and 2 are made nullable because metadata and
        // settings may be null.
        return arrayOf<KSerializer<*>>(BookRecord.childSerializers[0]!!.value as KSerializer<*>, ShelfBookItemEntity.serializer().nullable, ShelfArchiveItemEntitySerializer.nullable)
    }

    override fun deserialize(decoder: Decoder): BookRecord {
        val serialDescriptor = serialDescriptor
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(serialDescriptor)
        var localDataType: ResourceType? = null
        var localBookItemEntity: ShelfBookItemEntity? = null
        var localArchiveEntity: BookProgress? = null
        // Bit 1 marks dataType, 2 bookItemEntity and 4 archiveEntity. Example: input carrying only
        // dataType and archiveEntity ends the loop with seenVars = 1 or 4 = 5.
        var seenVars: Int = 0
        var loop: Boolean = true
        while ((loop) != false) {
            val index: Int = compositeDecoder.decodeElementIndex(serialDescriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> {
                    loop = false
                }
                0 -> {
                    localDataType = compositeDecoder.decodeSerializableElement(serialDescriptor, 0, BookRecord.childSerializers[0]!!.value as KSerializer<ResourceType>, localDataType)
                    seenVars = seenVars or 1
                }
                1 -> {
                    localBookItemEntity = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 1, ShelfBookItemEntity.serializer(), localBookItemEntity)
                    seenVars = seenVars or 2
                }
                2 -> {
                    localArchiveEntity = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 2, ShelfArchiveItemEntitySerializer, localArchiveEntity)
                    seenVars = seenVars or 4
                }
                else -> {
                    // Indexes outside 0..2 abort the whole decode.
                    throw UnknownFieldException(index)
                }
            }
        }
        // endStructure runs before the record is built, so if closing the structure throws, no
        // partly filled record is returned.
        compositeDecoder.endStructure(serialDescriptor)
        return BookRecord().apply {
            type =
            if ((seenVars and 1) == 0) {
                // An absent dataType falls back to RESOURCE, the same value serialize treats as
                // the default and omits.
                ResourceType.RESOURCE
            } else {
                // The assertion holds because bit 1 is set only right after a decode that assigned
                // localDataType.
                localDataType!!
            }
            metadata =
            if ((seenVars and 2) == 0) {
                null
            } else {
                localBookItemEntity
            }
            settings =
            if ((seenVars and 4) == 0) {
                null
            } else {
                localArchiveEntity
            }
        }
    }

    override fun serialize(encoder: Encoder, obj: BookRecord) {
        val serialDescriptor = serialDescriptor
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(serialDescriptor)
        // When the format does not force defaults, a RESOURCE type is left out here and
        // deserialize restores it.
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0)) != false || ((obj.type) != (ResourceType.RESOURCE)) != false) {
            compositeEncoder.encodeSerializableElement(serialDescriptor, 0, BookRecord.childSerializers[0]!!.value as KSerializer<ResourceType>, obj.type)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1)) != false || ((obj.metadata) != null) != false) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 1, ShelfBookItemEntity.serializer(), obj.metadata)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2)) != false || ((obj.settings) != null) != false) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 2, ShelfArchiveItemEntitySerializer, obj.settings)
        }
        compositeEncoder.endStructure(serialDescriptor)
    }
}
