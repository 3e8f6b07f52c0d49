/*
 * Converts ShelfBookItemEntity to and from a fifteen-element structure whose order, names and
 * defaults mirror the entity's fields. Every element is optional. deserialize reads elements in
 * the order the decoder gives, sets bit 1 shl index in a mask for each one read, and after
 * endStructure builds a new entity. For each field it then picks the decoded value or the entity's
 * default. serialize mirrors this and skips any field equal to that same default unless the
 * encoder forces defaults. The defaults in the entity, in the decode fallbacks and in the encode
 * checks must stay identical, or values change across a round trip.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.shelf.entity

import app.constants.UploadStatus
import app.constants.ValidityStatus
import app.resource.ResourceDownloadInfo
import app.resource.ResourceDownloadInfoSerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object ShelfBookItemEntitySerializer : GeneratedSerializer<ShelfBookItemEntity> {
    override val descriptor: SerialDescriptor
    get() = serialDescriptor

    /**
     * The position of each addElement call is the index used in childSerializers, deserialize and
     * serialize. Adding or reordering a field means updating all of them plus the 15-slot
     * companion array on the entity.
     */
    private val serialDescriptor: SerialDescriptor = run {
        val pluginDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.ShelfBookItemEntity", this, 15)
        val elements = pluginDescriptor
        elements.addElement("resourceId", true)
        elements.addElement("itemId", true)
        elements.addElement("resourceTypeId", true)
        elements.addElement("resourceName", true)
        elements.addElement("cover", true)
        elements.addElement("dataStatus", true)
        elements.addElement("syncKey", true)
        elements.addElement("clientArchiveId", true)
        elements.addElement("progress", true)
        elements.addElement("lastVisitTime", true)
        elements.addElement("createTime", true)
        elements.addElement("lastUpdateTime", true)
        elements.addElement("uploadStatus", true)
        elements.addElement("resourceDownloadInfo", true)
        elements.addElement("authorList", true)
        pluginDescriptor
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // requireNoNulls throws if any of the 15 slots is left unset, so a missing set call fails
        // on first use instead of yielding a null serializer. Slot 14 wraps the companion's lazy
        // list serializer as nullable for authorList.
        return arrayOfNulls<KSerializer<*>>(15).apply {
            set(0, String.serializer())
            set(1, String.serializer())
            set(2, String.serializer())
            set(3, String.serializer())
            set(4, String.serializer())
            set(5, Int.serializer())
            set(6, Long.serializer())
            set(7, String.serializer())
            set(8, Int.serializer())
            set(9, Long.serializer())
            set(10, Long.serializer())
            set(11, Long.serializer())
            set(12, Int.serializer())
            set(13, ResourceDownloadInfoSerializer)
            set(14, (ShelfBookItemEntity.childSerializers[14]!!.value as KSerializer<List<String>>).nullable)
        }.requireNoNulls()
    }

    override fun deserialize(decoder: Decoder): ShelfBookItemEntity {
        val serialDescriptor = serialDescriptor
        val compositeDecoder: CompositeDecoder = decoder.beginStructure(serialDescriptor)
        // These starting values never reach the result for absent fields, because the mask
        // decides. For example, localProgress starts at 0, but an absent progress still ends up as
        // -1.
        var localResourceId: String = ""
        var localItemId: String = ""
        var localResourceTypeId: String = ""
        var localResourceName: String = ""
        var localCover: String = ""
        var localDataStatus: Int = 0
        var localSyncKey: Long = 0
        var localClientArchiveId: String = ""
        var localProgress: Int = 0
        var localLastVisitTime: Long = 0
        var localCreateTime: Long = 0
        var localLastUpdateTime: Long = 0
        var localUploadStatus: Int = 0
        var localResourceDownloadInfo: ResourceDownloadInfo? = null
        var localAuthorList: List<String>? = null
        // Bits map to indexes: 1 resourceId, 2 itemId, 4 resourceTypeId, 8 resourceName, 16 cover,
        // 32 dataStatus, 64 syncKey, 128 clientArchiveId, 256 progress, 512 lastVisitTime, 1024
        // createTime, 2048 lastUpdateTime, 4096 uploadStatus, 8192 resourceDownloadInfo, 16384
        // authorList. Example: input with only resourceId and progress ends at 1 or 256 = 257.
        var seenVars: Int = 0
        var loop: Boolean = true
        while ((loop) != false) {
            val index: Int = compositeDecoder.decodeElementIndex(serialDescriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> {
                    loop = false
                }
                0 -> {
                    localResourceId = compositeDecoder.decodeStringElement(serialDescriptor, 0)
                    seenVars = seenVars or 1
                }
                1 -> {
                    localItemId = compositeDecoder.decodeStringElement(serialDescriptor, 1)
                    seenVars = seenVars or 2
                }
                2 -> {
                    localResourceTypeId = compositeDecoder.decodeStringElement(serialDescriptor, 2)
                    seenVars = seenVars or 4
                }
                3 -> {
                    localResourceName = compositeDecoder.decodeStringElement(serialDescriptor, 3)
                    seenVars = seenVars or 8
                }
                4 -> {
                    localCover = compositeDecoder.decodeStringElement(serialDescriptor, 4)
                    seenVars = seenVars or 16
                }
                5 -> {
                    localDataStatus = compositeDecoder.decodeIntElement(serialDescriptor, 5)
                    seenVars = seenVars or 32
                }
                6 -> {
                    localSyncKey = compositeDecoder.decodeLongElement(serialDescriptor, 6)
                    seenVars = seenVars or 64
                }
                7 -> {
                    localClientArchiveId = compositeDecoder.decodeStringElement(serialDescriptor, 7)
                    seenVars = seenVars or 128
                }
                8 -> {
                    localProgress = compositeDecoder.decodeIntElement(serialDescriptor, 8)
                    seenVars = seenVars or 256
                }
                9 -> {
                    localLastVisitTime = compositeDecoder.decodeLongElement(serialDescriptor, 9)
                    seenVars = seenVars or 512
                }
                10 -> {
                    localCreateTime = compositeDecoder.decodeLongElement(serialDescriptor, 10)
                    seenVars = seenVars or 1024
                }
                11 -> {
                    localLastUpdateTime = compositeDecoder.decodeLongElement(serialDescriptor, 11)
                    seenVars = seenVars or 2048
                }
                12 -> {
                    localUploadStatus = compositeDecoder.decodeIntElement(serialDescriptor, 12)
                    seenVars = seenVars or 4096
                }
                13 -> {
                    // The earlier local is handed in as the previous value, so a repeated index 13
                    // gives the element serializer the prior result.
                    localResourceDownloadInfo = compositeDecoder.decodeSerializableElement(serialDescriptor, 13, ResourceDownloadInfoSerializer, localResourceDownloadInfo)
                    seenVars = seenVars or 8192
                }
                14 -> {
                    localAuthorList = compositeDecoder.decodeNullableSerializableElement(serialDescriptor, 14, ShelfBookItemEntity.childSerializers[14]!!.value as KSerializer<List<String>>, localAuthorList)
                    seenVars = seenVars or 16384
                }
                else -> {
                    // Any index above 14 aborts the decode.
                    throw UnknownFieldException(index)
                }
            }
        }
        compositeDecoder.endStructure(serialDescriptor)
        // Fields are assigned inside apply in element order. resourceId is set first, and the
        // resourceDownloadInfo fallback below depends on that.
        return ShelfBookItemEntity().apply {
            resourceId =
            if ((seenVars and 1) == 0) {
                ""
            } else {
                localResourceId
            }
            itemId =
            if ((seenVars and 2) == 0) {
                ""
            } else {
                localItemId
            }
            resourceTypeId =
            if ((seenVars and 4) == 0) {
                ""
            } else {
                localResourceTypeId
            }
            resourceName =
            if ((seenVars and 8) == 0) {
                ""
            } else {
                localResourceName
            }
            cover =
            if ((seenVars and 16) == 0) {
                ""
            } else {
                localCover
            }
            dataStatus =
            if ((seenVars and 32) == 0) {
                ValidityStatus.Valid.value
            } else {
                localDataStatus
            }
            syncKey =
            if ((seenVars and 64) == 0) {
                0L
            } else {
                localSyncKey
            }
            clientArchiveId =
            if ((seenVars and 128) == 0) {
                ""
            } else {
                localClientArchiveId
            }
            progress =
            if ((seenVars and 256) == 0) {
                -1
            } else {
                // An absent progress becomes -1 here, not the local's starting 0.
                localProgress
            }
            lastVisitTime =
            if ((seenVars and 512) == 0) {
                0L
            } else {
                localLastVisitTime
            }
            createTime =
            if ((seenVars and 1024) == 0) {
                0L
            } else {
                localCreateTime
            }
            lastUpdateTime =
            if ((seenVars and 2048) == 0) {
                0L
            } else {
                localLastUpdateTime
            }
            uploadStatus =
            if ((seenVars and 4096) == 0) {
                UploadStatus.UNDONE.value
            } else {
                localUploadStatus
            }
            resourceDownloadInfo =
            if ((seenVars and 8192) == 0) {
                // This reads the resourceId already assigned above. Example: decoded resourceId
                // "r1" gives ResourceDownloadInfo("r1"), while a bare ShelfBookItemEntity() holds
                // info built with an empty id.
                ResourceDownloadInfo(resourceId)
            } else {
                // The assertion holds because bit 8192 is set only right after a non-nullable
                // decode assigned the local.
                localResourceDownloadInfo!!
            }
            authorList =
            if ((seenVars and 16384) == 0) {
                null
            } else {
                // A present authorList may still be null, because element 14 is decoded as
                // nullable.
                localAuthorList
            }
        }
    }

    override fun serialize(encoder: Encoder, obj: ShelfBookItemEntity) {
        val serialDescriptor = serialDescriptor
        val compositeEncoder: CompositeEncoder = encoder.beginStructure(serialDescriptor)
        // Every check below has this shape. shouldEncodeElementDefault returns true when the
        // format forces defaults; otherwise the field goes out only if it differs from its
        // default. Example: with forcing off, resourceId "" writes nothing for element 0.
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 0)) != false || ((obj.resourceId) != "") != false) {
            compositeEncoder.encodeStringElement(serialDescriptor, 0, obj.resourceId)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 1)) != false || ((obj.itemId) != "") != false) {
            compositeEncoder.encodeStringElement(serialDescriptor, 1, obj.itemId)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 2)) != false || ((obj.resourceTypeId) != "") != false) {
            compositeEncoder.encodeStringElement(serialDescriptor, 2, obj.resourceTypeId)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 3)) != false || ((obj.resourceName) != "") != false) {
            compositeEncoder.encodeStringElement(serialDescriptor, 3, obj.resourceName)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 4)) != false || ((obj.cover) != "") != false) {
            compositeEncoder.encodeStringElement(serialDescriptor, 4, obj.cover)
        }
        // dataStatus and uploadStatus are compared against the same Valid and UNDONE constants
        // that deserialize falls back to.
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 5)) != false || ((obj.dataStatus) != (ValidityStatus.Valid.value)) != false) {
            compositeEncoder.encodeIntElement(serialDescriptor, 5, obj.dataStatus)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 6)) != false || ((obj.syncKey) != 0L) != false) {
            compositeEncoder.encodeLongElement(serialDescriptor, 6, obj.syncKey)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 7)) != false || ((obj.clientArchiveId) != "") != false) {
            compositeEncoder.encodeStringElement(serialDescriptor, 7, obj.clientArchiveId)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 8)) != false || ((obj.progress) != -1) != false) {
            compositeEncoder.encodeIntElement(serialDescriptor, 8, obj.progress)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 9)) != false || ((obj.lastVisitTime) != 0L) != false) {
            compositeEncoder.encodeLongElement(serialDescriptor, 9, obj.lastVisitTime)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 10)) != false || ((obj.createTime) != 0L) != false) {
            compositeEncoder.encodeLongElement(serialDescriptor, 10, obj.createTime)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 11)) != false || ((obj.lastUpdateTime) != 0L) != false) {
            compositeEncoder.encodeLongElement(serialDescriptor, 11, obj.lastUpdateTime)
        }
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 12)) != false || ((obj.uploadStatus) != (UploadStatus.UNDONE.value)) != false) {
            compositeEncoder.encodeIntElement(serialDescriptor, 12, obj.uploadStatus)
        }
        // Element 13 is left out when the info equals a fresh ResourceDownloadInfo built from the
        // current resourceId, so this check depends on ResourceDownloadInfo's equals. An info
        // built with a different id is written out.
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 13)) != false || ((obj.resourceDownloadInfo) != ResourceDownloadInfo(obj.resourceId)) != false) {
            compositeEncoder.encodeSerializableElement(serialDescriptor, 13, ResourceDownloadInfoSerializer, obj.resourceDownloadInfo)
        }
        // A null authorList is the default and is skipped. Any non-null list, even an empty one,
        // is written.
        if ((compositeEncoder.shouldEncodeElementDefault(serialDescriptor, 14)) != false || ((obj.authorList) != null) != false) {
            compositeEncoder.encodeNullableSerializableElement(serialDescriptor, 14, ShelfBookItemEntity.childSerializers[14]!!.value as KSerializer<List<String>>, obj.authorList)
        }
        compositeEncoder.endStructure(serialDescriptor)
    }
}
