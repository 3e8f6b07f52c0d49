/*
 * Reads and writes a SyncRecord as three optional elements, syncKey, syncData and resourceId,
 * stored in version, deviceId and checksum. deserialize marks each seen element with a bit, then
 * resets the unseen ones to 0L or "" before filling a new record. serialize writes an element only
 * when it differs from that default or the format encodes defaults.
 */
package app.shelf.entity

import kotlinx.serialization.ExperimentalSerializationApi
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

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object SyncProgressEntitySerializer : GeneratedSerializer<SyncRecord> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.SyncProgressEntity", this, 3).apply {
            addElement("syncKey", true)
            addElement("syncData", true)
            addElement("resourceId", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(Long.serializer(), String.serializer(), String.serializer())
    }

    override fun deserialize(decoder: Decoder): SyncRecord {
        // Bit 1 is syncKey, 2 is syncData and 4 is resourceId; input with only resourceId gives 4.
        var bitMask0: Int = 0
        var syncKey: Long = 0L
        var syncData: String = ""
        var resourceId: String = ""
        val input = decoder.beginStructure(descriptor)
        var cont: Boolean = true
        while (cont) {
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> cont = false
                0 -> {
                    syncKey = input.decodeLongElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    syncData = input.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    resourceId = input.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // The record comes from its no-argument constructor, and each field is assigned after the
        // mask check.
        val result = SyncRecord()
        // Elements absent from the input take their default values
        if ((bitMask0 and 1) == 0) {
            syncKey = 0L
        }
        result.version = syncKey
        if ((bitMask0 and 2) == 0) {
            syncData = ""
        }
        result.deviceId = syncData
        if ((bitMask0 and 4) == 0) {
            resourceId = ""
        }
        result.checksum = resourceId
        // meta is not among the elements, so deserialize always leaves it null and serialize never
        // writes it.
        result.meta = null
        return result
    }

    override fun serialize(encoder: Encoder, value: SyncRecord) {
        val output = encoder.beginStructure(descriptor)
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.version != 0L) {
            output.encodeLongElement(descriptor, 0, value.version)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.deviceId != "") {
            // A null deviceId passes the != "" check and is written as "", so it reads back as ""
            // rather than null; checksum behaves the same way.
            output.encodeStringElement(descriptor, 1, value.deviceId ?: "")
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.checksum != "") {
            output.encodeStringElement(descriptor, 2, value.checksum ?: "")
        }
        output.endStructure(descriptor)
    }
}
