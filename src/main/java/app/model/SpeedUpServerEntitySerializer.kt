/*
 * Converts SpeedUpServerEntity to and from a five-element structure in which every element is
 * required. The descriptor fixes names and indices 0 to 4. Deserialize collects values by index in
 * whatever order they arrive, checks after endStructure that all five were seen, and only then
 * calls the constructor. Serialize writes all five elements in index order with no default
 * skipping, so its output always carries what deserialize demands.
 */
package app.model

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object SpeedUpServerEntitySerializer : GeneratedSerializer<SpeedUpServerEntity> {
    /**
     * isOptional = false on all five elements matches the presence check in deserialize, and
     * elementsCount must equal the number of addElement calls.
     */
    override val descriptor: SerialDescriptor = run {
        val pluginGeneratedSerialDescriptor = PluginGeneratedSerialDescriptor(serialName = "com.pelnetec.talnenia.entity.apiServer.SpeedUpServerEntity", generatedSerializer = SpeedUpServerEntitySerializer, elementsCount = 5)
        pluginGeneratedSerialDescriptor.addElement(name = "serverId", isOptional = false)
        pluginGeneratedSerialDescriptor.addElement(name = "title", isOptional = false)
        pluginGeneratedSerialDescriptor.addElement(name = "key",    isOptional = false)
        pluginGeneratedSerialDescriptor.addElement(name = "createTime",isOptional = false)
        pluginGeneratedSerialDescriptor.addElement(name = "lastUpdateTime",    isOptional = false)
        pluginGeneratedSerialDescriptor
    }

    /**
     * Ordered Long, String, String, Long, Long to match the descriptor indices and the typed
     * decode and encode calls.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(LongSerializer,StringSerializer,StringSerializer,LongSerializer,LongSerializer)

    override fun deserialize(decoder: Decoder): SpeedUpServerEntity {
        val composite = decoder.beginStructure(descriptor)
        // one bit per element that was present in the input
        var seenFields = 0

        // Placeholder values only: a missing element throws before any of these can reach the
        // constructor.
        var serverId = 0L
        var title = ""
        var key = ""
        var createTime = 0L
        var lastUpdateTime = 0L

        var reading = true
        while (reading) {
            // An index outside 0 to 4 ends decoding with UnknownFieldException. A repeated element
            // overwrites its earlier value.
            when (val index = composite.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> reading = false
                0 -> { serverId = composite.decodeLongElement(descriptor, 0);     seenFields = seenFields or 1 }
                1 -> { title = composite.decodeStringElement(descriptor, 1);        seenFields = seenFields or 2 }
                2 -> { key      = composite.decodeStringElement(descriptor, 2);       seenFields = seenFields or 4 }
                3 -> { createTime    = composite.decodeLongElement(descriptor, 3);      seenFields = seenFields or 8 }
                4 -> { lastUpdateTime = composite.decodeLongElement(descriptor, 4); seenFields = seenFields or 0x10 }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(descriptor)
        // all five elements are required
        if (31 != (seenFields and 0x1f)) {
            // Example: with key absent, seenFields is 27 (31 without bit 4), which fails the
            // check, so the exception names the missing element from the seen bits and the
            // descriptor.
            throwMissingFieldException(seenFields, 31, descriptor)
        }
        return SpeedUpServerEntity(
            serverId = serverId,
            title = title,
            key = key,
            createTime = createTime,
            lastUpdateTime = lastUpdateTime)
    }

    override fun serialize(encoder: Encoder, value: SpeedUpServerEntity) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeLongElement(descriptor, 0, value.serverId)
        composite.encodeStringElement(descriptor, 1, value.title)
        composite.encodeStringElement(descriptor, 2, value.key)
        composite.encodeLongElement(descriptor, 3, value.createTime)
        composite.encodeLongElement(descriptor, 4, value.lastUpdateTime)
        composite.endStructure(descriptor)
    }
}
