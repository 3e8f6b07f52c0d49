/*
 * Converts PublisherDetailsEntity to and from a six-element structure. serialize omits an element
 * that holds its default, unless the format asks for defaults. deserialize marks each element it
 * reads in a bitmask and then fills a new entity, using the default for each element it did not
 * read. type is the one element whose default is 1 rather than 0. The description element is
 * stored in the property named description0.
 */
@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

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
import com.pelnetec.talnenia.entity.store.PublisherDetailsEntity

object PublisherDetailsEntitySerializer : GeneratedSerializer<PublisherDetailsEntity> {



    /**
     * Indexes 0 to 5 follow the addElement order, and each element is optional so that missing
     * input takes its default.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.PublisherDetailsEntity", this, 6).apply {
                addElement("publisherId", true)
                addElement("type", true)
                addElement("name", true)
                addElement("description", true)
                addElement("picture", true)
                addElement("url", true)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index order must match the element calls: Long at 0, Int at 1, and Strings at 2 to 5.
        return arrayOf(Long.serializer(), Int.serializer(), String.serializer(), String.serializer(), String.serializer(), String.serializer())
    }

    override fun serialize(encoder: Encoder, value: PublisherDetailsEntity) {
        val url = value.url
        val picture = value.picture
        // The wire element description comes from the description0 property, and deserialize
        // writes it back there.
        val description = value.description0
        val name = value.name
        val type = value.type
        val publisherId = value.publisherId
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || publisherId != 0L) {
            compositeEncoder.encodeLongElement(descriptor, 0, publisherId)
        }
        // The skip test uses 1 as the default, so a type of 1 is left out and a type of 0 is
        // written.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) || type != 1) {
            compositeEncoder.encodeIntElement(descriptor, 1, type)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) || name != "") {
            compositeEncoder.encodeStringElement(descriptor, 2, name)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) || description != "") {
            compositeEncoder.encodeStringElement(descriptor, 3, description)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || picture != "") {
            compositeEncoder.encodeStringElement(descriptor, 4, picture)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || url != "") {
            compositeEncoder.encodeStringElement(descriptor, 5, url)
        }
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): PublisherDetailsEntity {
        var field: Int
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seen = 0
        var name = ""
        // type starts at 0 here, but the entity receives 1 when element 1 never arrives, so this
        // starting value never reaches the entity.
        var type = 0
        var publisherId = 0L
        var description = ""
        var picture = ""
        var url = ""
        var loop = true
        while (loop) {
            // DECODE_DONE ends the loop and any index past 5 throws UnknownFieldException. A repeated
            // element keeps its last value.
            field = compositeDecoder.decodeElementIndex(descriptor)
            when (field) {
                CompositeDecoder.DECODE_DONE -> loop = false
                0 -> {
                    publisherId = compositeDecoder.decodeLongElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    type = compositeDecoder.decodeIntElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    name = compositeDecoder.decodeStringElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    description = compositeDecoder.decodeStringElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    picture = compositeDecoder.decodeStringElement(descriptor, 4)
                    seen = seen or 16
                }
                5 -> {
                    url = compositeDecoder.decodeStringElement(descriptor, 5)
                    seen = seen or 32
                }
                else -> throw UnknownFieldException(field)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // For example, input with publisherId and url gives seen = 1 or 32 = 33. Since seen and 2
        // is 0, type becomes 1, and name, description0 and picture become "".
        return PublisherDetailsEntity().also { _entity ->
            _entity.publisherId = if (seen and 1 == 0) 0L else publisherId
            // The fallback of 1 matches the value serialize skips, so an omitted type reads back
            // unchanged.
            _entity.type = if (seen and 2 == 0) 1 else type
            _entity.name = if (seen and 4 == 0) "" else name
            _entity.description0 = if (seen and 8 == 0) "" else description
            _entity.picture = if (seen and 16 == 0) "" else picture
            _entity.url = if (seen and 32 == 0) "" else url
        }
    }
}
