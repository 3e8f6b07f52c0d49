/*
 * Reads and writes a ShelfArchiveEntity as nine optional elements: four strings (ids, name,
 * cover), an Int status and four Longs (sync key and three times). deserialize follows the same
 * bit-mask pattern as the other shelf serializers, with one bit per element from 1 up to 256. Any
 * element missing from the input is reset to its default before being copied onto a new entity.
 * serialize writes only the elements that differ from those same defaults unless the format wants
 * defaults. The default for each element appears three times: in its local variable, in its reset
 * branch and in its serialize check. A change to one default must be made in all three places, or
 * round trips will drift.
 */
package app.shelf.entity

import app.constants.ValidityStatus
import com.pelnetec.talnenia.entity.shelf.ShelfArchiveEntity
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
object ShelfArchiveEntitySerializer : GeneratedSerializer<ShelfArchiveEntity> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.ShelfArchiveEntity", this, 9).apply {
            addElement("clientArchiveId", true)
            addElement("archiveId", true)
            addElement("archiveName", true)
            addElement("archiveCover", true)
            addElement("status", true)
            addElement("syncKey", true)
            addElement("createTime", true)
            addElement("lastUpdateTime", true)
            addElement("lastVisitTime", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Indexes 0-3 are String, 4 is Int and 5-8 are Long, matching the decode and encode calls
        // used for each index.
        return arrayOf(String.serializer(), String.serializer(), String.serializer(), String.serializer(), Int.serializer(), Long.serializer(), Long.serializer(), Long.serializer(), Long.serializer())
    }

    override fun deserialize(decoder: Decoder): ShelfArchiveEntity {
        // Nine bits are used: 1, 2, 4 and 8 for the strings, 16 for status, then 32 to 256 for
        // syncKey, createTime, lastUpdateTime and lastVisitTime.
        var bitMask0: Int = 0
        var clientArchiveId: String = ""
        var archiveId: String = ""
        var archiveName: String = ""
        var archiveCover: String = ""
        // status defaults to ValidityStatus.Valid's value rather than 0, so a record without a
        // status reads as valid.
        var status: Int = ValidityStatus.Valid.value
        var syncKey: Long = 0L
        var createTime: Long = 0L
        var lastUpdateTime: Long = 0L
        var lastVisitTime: Long = 0L
        val input = decoder.beginStructure(descriptor)
        var cont: Boolean = true
        while (cont) {
            // Elements may arrive in any order, and an element seen twice keeps its last value; an
            // index above 8 throws.
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> cont = false
                0 -> {
                    clientArchiveId = input.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    archiveId = input.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    archiveName = input.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 4
                }
                3 -> {
                    archiveCover = input.decodeStringElement(descriptor, 3)
                    bitMask0 = bitMask0 or 8
                }
                4 -> {
                    status = input.decodeIntElement(descriptor, 4)
                    bitMask0 = bitMask0 or 16
                }
                5 -> {
                    syncKey = input.decodeLongElement(descriptor, 5)
                    bitMask0 = bitMask0 or 32
                }
                6 -> {
                    createTime = input.decodeLongElement(descriptor, 6)
                    bitMask0 = bitMask0 or 64
                }
                7 -> {
                    lastUpdateTime = input.decodeLongElement(descriptor, 7)
                    bitMask0 = bitMask0 or 128
                }
                8 -> {
                    lastVisitTime = input.decodeLongElement(descriptor, 8)
                    bitMask0 = bitMask0 or 256
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // The entity is built with its no-argument constructor, and each field is then assigned in
        // turn.
        val result = ShelfArchiveEntity()
        // Elements absent from the input take their default values
        if ((bitMask0 and 1) == 0) {
            clientArchiveId = ""
        }
        result.clientArchiveId = clientArchiveId
        if ((bitMask0 and 2) == 0) {
            archiveId = ""
        }
        // The wire name archiveId is stored in remoteArchiveId, and serialize writes
        // remoteArchiveId back under index 1.
        result.remoteArchiveId = archiveId
        if ((bitMask0 and 4) == 0) {
            archiveName = ""
        }
        result.archiveName = archiveName
        if ((bitMask0 and 8) == 0) {
            archiveCover = ""
        }
        result.archiveCover = archiveCover
        // For example, input without status gives a mask without bit 16, so status becomes
        // ValidityStatus.Valid's value.
        if ((bitMask0 and 16) == 0) {
            status = ValidityStatus.Valid.value
        }
        result.status = status
        if ((bitMask0 and 32) == 0) {
            syncKey = 0L
        }
        result.syncKey = syncKey
        if ((bitMask0 and 64) == 0) {
            createTime = 0L
        }
        result.createTime = createTime
        if ((bitMask0 and 128) == 0) {
            lastUpdateTime = 0L
        }
        result.lastUpdateTime = lastUpdateTime
        if ((bitMask0 and 256) == 0) {
            lastVisitTime = 0L
        }
        result.lastVisitTime = lastVisitTime
        return result
    }

    override fun serialize(encoder: Encoder, value: ShelfArchiveEntity) {
        val output = encoder.beginStructure(descriptor)
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.clientArchiveId != "") {
            output.encodeStringElement(descriptor, 0, value.clientArchiveId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.remoteArchiveId != "") {
            output.encodeStringElement(descriptor, 1, value.remoteArchiveId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.archiveName != "") {
            output.encodeStringElement(descriptor, 2, value.archiveName)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.archiveCover != "") {
            output.encodeStringElement(descriptor, 3, value.archiveCover)
        }
        // A valid status is written only when defaults are encoded, so it round-trips through the
        // default set in deserialize.
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.status != ValidityStatus.Valid.value) {
            output.encodeIntElement(descriptor, 4, value.status)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.syncKey != 0L) {
            output.encodeLongElement(descriptor, 5, value.syncKey)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.createTime != 0L) {
            output.encodeLongElement(descriptor, 6, value.createTime)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.lastUpdateTime != 0L) {
            output.encodeLongElement(descriptor, 7, value.lastUpdateTime)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.lastVisitTime != 0L) {
            output.encodeLongElement(descriptor, 8, value.lastVisitTime)
        }
        // Every element check compares against the same default that deserialize restores, keeping
        // an omitted element equal after a round trip.
        output.endStructure(descriptor)
    }
}
