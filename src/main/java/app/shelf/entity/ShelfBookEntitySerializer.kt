/*
 * Encodes and decodes ShelfBookEntity as a structure of nineteen optional elements. serialize
 * writes an element only when the format asks for defaults or the value differs from its default.
 * deserialize puts that same default into every element it did not see, so both sides must agree
 * on the defaults. These are "" for text, 0, 0L, 0.0f or false for the other fields, 1 for
 * allowTranslation, allowTts and status, and UploadStatus.UNDONE.value for uploadStatus. Elements
 * read are tracked as bits, 1 shl index, before the entity is filled in.
 */
package app.shelf.entity

import app.constants.UploadStatus
import com.pelnetec.talnenia.entity.shelf.ShelfBookEntity
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.BooleanSerializer
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

object ShelfBookEntitySerializer : GeneratedSerializer<ShelfBookEntity> {
    override val descriptor: SerialDescriptor

    init {
        // Indices 0 to 18 follow this addElement order and are the ones serialize, deserialize and
        // childSerializers use; true marks each element as optional.
        val serialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.ShelfBookEntity", this, 19)
        serialDescriptor.addElement("itemId", true)
        serialDescriptor.addElement("resourceId", true)
        serialDescriptor.addElement("resourceName", true)
        serialDescriptor.addElement("resourceTypeId", true)
        serialDescriptor.addElement("ownershipType", true)
        serialDescriptor.addElement("trialPercent", true)
        serialDescriptor.addElement("trialAvailable", true)
        serialDescriptor.addElement("trialUnavailableReason", true)
        serialDescriptor.addElement("allowTranslation", true)
        serialDescriptor.addElement("allowTts", true)
        serialDescriptor.addElement("clientArchiveId", true)
        serialDescriptor.addElement("cover", true)
        serialDescriptor.addElement("progress", true)
        serialDescriptor.addElement("status", true)
        serialDescriptor.addElement("syncKey", true)
        serialDescriptor.addElement("lastVisitTime", true)
        serialDescriptor.addElement("createTime", true)
        serialDescriptor.addElement("lastUpdateTime", true)
        serialDescriptor.addElement("uploadStatus", true)
        descriptor = serialDescriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Positions must follow the descriptor: index 6 is the only Boolean, index 12 the only
        // Float, and 14 to 17 are the Long fields.
        return arrayOf(
            StringSerializer, StringSerializer, StringSerializer, StringSerializer, StringSerializer,
            IntSerializer, BooleanSerializer, StringSerializer, IntSerializer, IntSerializer,
            StringSerializer, StringSerializer, FloatSerializer, IntSerializer,
            LongSerializer, LongSerializer, LongSerializer, LongSerializer, IntSerializer
        )
    }

    // Fields still holding their default value are skipped unless the format asks for defaults.
    override fun serialize(encoder: Encoder, value: ShelfBookEntity) {
        val desc = descriptor
        val arg = encoder.beginStructure(desc)
        // The value compared against on each line must equal the fallback for the same index in
        // deserialize; otherwise a skipped field would decode to a different value.
        if (arg.shouldEncodeElementDefault(desc, 0) || value.itemId != "") {
            arg.encodeStringElement(desc, 0, value.itemId)
        }
        if (arg.shouldEncodeElementDefault(desc, 1) || value.resourceId != "") {
            arg.encodeStringElement(desc, 1, value.resourceId)
        }
        if (arg.shouldEncodeElementDefault(desc, 2) || value.resourceName != "") {
            arg.encodeStringElement(desc, 2, value.resourceName)
        }
        if (arg.shouldEncodeElementDefault(desc, 3) || value.resourceTypeId != "") {
            arg.encodeStringElement(desc, 3, value.resourceTypeId)
        }
        if (arg.shouldEncodeElementDefault(desc, 4) || value.ownershipType != "") {
            arg.encodeStringElement(desc, 4, value.ownershipType)
        }
        if (arg.shouldEncodeElementDefault(desc, 5) || value.trialPercent != 0) {
            arg.encodeIntElement(desc, 5, value.trialPercent)
        }
        // For the Boolean the default is false, so unless defaults are requested only true is
        // written.
        if (arg.shouldEncodeElementDefault(desc, 6) || value.trialAvailable) {
            arg.encodeBooleanElement(desc, 6, value.trialAvailable)
        }
        if (arg.shouldEncodeElementDefault(desc, 7) || value.trialUnavailableReason != "") {
            arg.encodeStringElement(desc, 7, value.trialUnavailableReason)
        }
        // allowTranslation and allowTts default to 1, so a 0 is written and a 1 is skipped.
        if (arg.shouldEncodeElementDefault(desc, 8) || value.allowTranslation != 1) {
            arg.encodeIntElement(desc, 8, value.allowTranslation)
        }
        if (arg.shouldEncodeElementDefault(desc, 9) || value.allowTts != 1) {
            arg.encodeIntElement(desc, 9, value.allowTts)
        }
        if (arg.shouldEncodeElementDefault(desc, 10) || value.clientArchiveId != "") {
            arg.encodeStringElement(desc, 10, value.clientArchiveId)
        }
        if (arg.shouldEncodeElementDefault(desc, 11) || value.cover != "") {
            arg.encodeStringElement(desc, 11, value.cover)
        }
        // compareTo treats -0.0f as different from 0.0f, and NaN compares as different too, so
        // both are written; only exactly 0.0f is skipped.
        if (arg.shouldEncodeElementDefault(desc, 12) || (value.progress.compareTo(0.0f) != 0)) {
            arg.encodeFloatElement(desc, 12, value.progress)
        }
        // status also defaults to 1, the same fallback that deserialize uses.
        if (arg.shouldEncodeElementDefault(desc, 13) || value.status != 1) {
            arg.encodeIntElement(desc, 13, value.status)
        }
        // syncKey and the three time fields all default to 0L on both sides.
        if (arg.shouldEncodeElementDefault(desc, 14) || value.syncKey != 0L) {
            arg.encodeLongElement(desc, 14, value.syncKey)
        }
        if (arg.shouldEncodeElementDefault(desc, 15) || value.lastVisitTime != 0L) {
            arg.encodeLongElement(desc, 15, value.lastVisitTime)

        }
        if (arg.shouldEncodeElementDefault(desc, 16) || value.createTime != 0L) {
            arg.encodeLongElement(desc, 16, value.createTime)
        }
        if (arg.shouldEncodeElementDefault(desc, 17) || value.lastUpdateTime != 0L) {
            arg.encodeLongElement(desc, 17, value.lastUpdateTime)
        }
        // The default here comes from UploadStatus.UNDONE.value, not a literal, and must match the
        // fallback in deserialize.
        if (arg.shouldEncodeElementDefault(desc, 18) || value.uploadStatus != UploadStatus.UNDONE.value) {
            arg.encodeIntElement(desc, 18, value.uploadStatus)
        }
        arg.endStructure(desc)
    }

    override fun deserialize(decoder: Decoder): ShelfBookEntity {
        val serialDescriptor = descriptor
        val ord = decoder.beginStructure(serialDescriptor)
        // Element i sets bit 1 shl i, running from 1 for itemId up to 262144 for uploadStatus.
        var seenMask = 0

        // These starting values do not decide what the entity gets for absent elements; the mask
        // checks below do.
        var itemId: String? = null
        var resourceId: String? = null
        var resourceName: String? = null
        var resourceTypeId: String? = null
        var ownershipType: String? = null

        var trialPercent = 0
        var trialAvailable = false
        var trialUnavailableReason: String? = null
        var allowTranslation = 1
        var allowTts = 1
        var clientArchiveId: String? = null
        var cover: String? = null
        var progress = 0.0f
        var status = 1
        var syncKey = 0L
        var lastVisitTime = 0L
        var createTime = 0L
        var lastUpdateTime = 0L
        var uploadStatus = 0

        var go = true
        while (go) {
            // -1 is CompositeDecoder.DECODE_DONE. Elements may arrive in any order, and a repeated
            // one overwrites its local.
            when (val index = ord.decodeElementIndex(serialDescriptor)) {
                -1 -> go = false
                0 -> {
                    seenMask = seenMask or 1
                    itemId = ord.decodeStringElement(serialDescriptor, index)
                }
                1 -> {
                    seenMask = seenMask or 2
                    resourceId = ord.decodeStringElement(serialDescriptor, index)
                }
                2 -> {
                    seenMask = seenMask or 4
                    resourceName = ord.decodeStringElement(serialDescriptor, index)
                }
                3 -> {
                    seenMask = seenMask or 8
                    resourceTypeId = ord.decodeStringElement(serialDescriptor, index)
                }
                4 -> {
                    seenMask = seenMask or 16
                    ownershipType = ord.decodeStringElement(serialDescriptor, index)
                }
                5 -> {
                    seenMask = seenMask or 32
                    trialPercent = ord.decodeIntElement(serialDescriptor, index)
                }
                6 -> {
                    seenMask = seenMask or 64
                    trialAvailable = ord.decodeBooleanElement(serialDescriptor, index)
                }
                7 -> {
                    seenMask = seenMask or 128
                    trialUnavailableReason = ord.decodeStringElement(serialDescriptor, index)
                }
                8 -> {
                    seenMask = seenMask or 256
                    allowTranslation = ord.decodeIntElement(serialDescriptor, index)
                }
                9 -> {
                    seenMask = seenMask or 512
                    allowTts = ord.decodeIntElement(serialDescriptor, index)
                }
                10 -> {
                    seenMask = seenMask or 1024
                    clientArchiveId = ord.decodeStringElement(serialDescriptor, index)
                }
                11 -> {
                    seenMask = seenMask or 2048
                    cover = ord.decodeStringElement(serialDescriptor, index)
                }
                12 -> {
                    seenMask = seenMask or 4096
                    progress = ord.decodeFloatElement(serialDescriptor, index)
                }
                13 -> {
                    seenMask = seenMask or 8192
                    status = ord.decodeIntElement(serialDescriptor, index)
                }
                14 -> {
                    seenMask = seenMask or 16384
                    syncKey = ord.decodeLongElement(serialDescriptor, index)
                }
                15 -> {
                    seenMask = seenMask or 32768
                    lastVisitTime = ord.decodeLongElement(serialDescriptor, index)
                }
                16 -> {
                    seenMask = seenMask or 65536
                    createTime = ord.decodeLongElement(serialDescriptor, index)
                }
                17 -> {
                    seenMask = seenMask or 131072
                    lastUpdateTime = ord.decodeLongElement(serialDescriptor, index)
                }
                18 -> {
                    seenMask = seenMask or 262144
                    uploadStatus = ord.decodeIntElement(serialDescriptor, index)
                }
                else -> throw UnknownFieldException(index)
            }
        }

        ord.endStructure(serialDescriptor)

        // The entity is built empty, and then all nineteen properties are assigned, so none keeps
        // what the no-argument constructor set.
        val itemEntity = ShelfBookEntity()
        // A string takes "" when its bit is clear. The elvis only satisfies the nullable local,
        // since decodeStringElement returns a non-null String.
        itemEntity.itemId = if ((seenMask and 1) == 0) "" else itemId ?: ""
        itemEntity.resourceId = if ((seenMask and 2) == 0) "" else resourceId ?: ""
        itemEntity.resourceName = if ((seenMask and 4) == 0) "" else resourceName ?: ""
        itemEntity.resourceTypeId = if ((seenMask and 8) == 0) "" else resourceTypeId ?: ""
        itemEntity.ownershipType = if ((seenMask and 16) == 0) "" else ownershipType ?: ""
        // For example, input with trialPercent 40 sets bit 32 and yields 40; input without it
        // yields 0.
        itemEntity.trialPercent = if ((seenMask and 32) == 0) 0 else trialPercent
        itemEntity.trialAvailable = if ((seenMask and 64) == 0) false else trialAvailable
        itemEntity.trialUnavailableReason = if ((seenMask and 128) == 0) "" else trialUnavailableReason ?: ""
        // An absent allowTranslation or allowTts becomes 1, the value that serialize skips.
        itemEntity.allowTranslation = if ((seenMask and 256) == 0) 1 else allowTranslation
        itemEntity.allowTts = if ((seenMask and 512) == 0) 1 else allowTts
        itemEntity.clientArchiveId = if ((seenMask and 1024) == 0) "" else clientArchiveId ?: ""
        itemEntity.cover = if ((seenMask and 2048) == 0) "" else cover ?: ""
        // An absent progress becomes 0.0f, the value that serialize omits.
        itemEntity.progress = if ((seenMask and 4096) == 0) 0.0f else progress
        itemEntity.status = if ((seenMask and 8192) == 0) 1 else status
        itemEntity.syncKey = if ((seenMask and 16384) == 0) 0L else syncKey
        itemEntity.lastVisitTime = if ((seenMask and 32768) == 0) 0L else lastVisitTime
        itemEntity.createTime = if ((seenMask and 65536) == 0) 0L else createTime
        itemEntity.lastUpdateTime = if ((seenMask and 131072) == 0) 0L else lastUpdateTime
        // An absent uploadStatus becomes UploadStatus.UNDONE.value, not the local's starting 0.
        itemEntity.uploadStatus = if ((seenMask and 262144) == 0) UploadStatus.UNDONE.value else uploadStatus

        return itemEntity
    }

}
