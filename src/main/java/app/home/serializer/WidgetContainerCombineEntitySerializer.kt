/*
 * Converts WidgetContainerCombineEntity to and from a 12-element structure using the same pattern.
 * The descriptor fixes names and indices 0 to 11, childSerializers supplies each element's
 * serializer, deserialize collects elements with a presence mask and builds the entity, and
 * serialize omits elements equal to their defaults. Elements 1, 2, 5 and 11 are written and read
 * through nullable serializers. The nested list at index 11 uses entry 11 of
 * WidgetContainerCombineEntity.childSerializers, and all three members share that entry. Not every
 * default is zero: status defaults to ValidityStatus.Valid.value and dataSourceMethod defaults to
 * 1, on both the reading and writing side.
 */
package app.home.serializer

import app.constants.ValidityStatus
import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.KSerializer

/**
 * Same index scheme as the other entity serializers. Here containerKey, containerTitle, language
 * and detailEntityList are read and written as nullable elements, so they can carry null.
 */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object WidgetContainerCombineEntitySerializer : e0_2<WidgetContainerCombineEntity> {
    /**
     * This declares 12 elements, all optional. An element's position here is its index in decode,
     * encode and the mask; for example, dataSourceMethod is 10, so its bit is 0x400.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity", this, 12).apply {
            addElement("containerId", true)
            addElement("containerKey", true)
            addElement("containerTitle", true)
            addElement("homeType", true)
            addElement("status", true)
            addElement("language", true)
            addElement("syncKey", true)
            addElement("displayOrder", true)
            addElement("versionId", true)
            addElement("versionCode", true)
            addElement("dataSourceMethod", true)
            addElement("detailEntityList", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // Entry 11 of the entity's own childSerializers array is unwrapped with .value, cast to a
        // list serializer and made nullable. deserialize and serialize use the same entry, so
        // changing it changes all three members.
        val list = WidgetContainerCombineEntity.childSerializers
        return arrayOf(
            Long.serializer(),
            String.serializer().nullable,
            String.serializer().nullable,
            Int.serializer(),
            Int.serializer(),
            String.serializer().nullable,
            Long.serializer(),
            Int.serializer(),
            Long.serializer(),
            Int.serializer(),
            Int.serializer(),
            (list[11]!!.value as kotlinx.serialization.KSerializer<List<NewWidgetDetailEntity>>).nullable
        )
    }

    override fun deserialize(decoder: Decoder): WidgetContainerCombineEntity {
        val dec = decoder.beginStructure(descriptor)
        // The shared serializer array is fetched once, before the loop, and is used only for index
        // 11.
        val list = WidgetContainerCombineEntity.childSerializers
        var flag = true
        // 第 n 位表示第 n 个字段已从输入中读到
        var mask = 0
        var containerId = 0L
        var containerKey: String? = null
        var containerTitle: String? = null
        var homeType = 0
        var status = 0
        var language: String? = null
        var syncKey = 0L
        var displayOrder = 0
        var versionId = 0L
        var versionCode = 0
        var dataSourceMethod = 0
        // Unlike the strings, the list keeps null when it is missing. No empty-list fallback is
        // applied.
        var detailEntityList: List<NewWidgetDetailEntity>? = null
        
        // The loop ends on DECODE_DONE. An index outside 0..11 throws lx.m, and a repeated field keeps the
        // last value read.
        while (flag) {
            // Element i sets bit 1 shl i, from 0x1 for containerId up to 0x800 for
            // detailEntityList.
            when (val decodeElementIndex = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> flag = false
                0 -> {
                    containerId = dec.decodeLongElement(descriptor, 0)
                    mask = mask or 0x1
                }
                1 -> {
                    // The value read so far is passed as previousValue, and the decoded result may
                    // be null.
                    containerKey = dec.decodeNullableSerializableElement(descriptor, 1, String.serializer(), containerKey) as String?
                    mask = mask or 0x2
                }
                2 -> {
                    containerTitle = dec.decodeNullableSerializableElement(descriptor, 2, String.serializer(), containerTitle) as String?
                    mask = mask or 0x4
                }
                3 -> {
                    homeType = dec.decodeIntElement(descriptor, 3)
                    mask = mask or 0x8
                }
                4 -> {
                    status = dec.decodeIntElement(descriptor, 4)
                    mask = mask or 0x10
                }
                5 -> {
                    language = dec.decodeNullableSerializableElement(descriptor, 5, String.serializer(), language) as String?
                    mask = mask or 0x20
                }
                6 -> {
                    syncKey = dec.decodeLongElement(descriptor, 6)
                    mask = mask or 0x40
                }
                7 -> {
                    displayOrder = dec.decodeIntElement(descriptor, 7)
                    mask = mask or 0x80
                }
                8 -> {
                    versionId = dec.decodeLongElement(descriptor, 8)
                    mask = mask or 0x100
                }
                9 -> {
                    versionCode = dec.decodeIntElement(descriptor, 9)
                    mask = mask or 0x200
                }
                10 -> {
                    dataSourceMethod = dec.decodeIntElement(descriptor, 10)
                    mask = mask or 0x400
                }
                11 -> {
                    // The list is decoded with the entity's shared list serializer, and any list
                    // already read is passed as previousValue. A null in the input yields a null
                    // list.
                    detailEntityList = dec.decodeNullableSerializableElement(descriptor, 11, list[11]!!.value as kotlinx.serialization.DeserializationStrategy<List<NewWidgetDetailEntity>>, detailEntityList) as List<NewWidgetDetailEntity>?
                    mask = mask or 0x800
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        // The structure is closed before any field is assigned to the entity.
        dec.endStructure(descriptor)
        val entity = WidgetContainerCombineEntity()
        entity.containerId = if ((mask and 0x1) == 0) 0L else containerId
        // An absent containerKey, containerTitle or language becomes "", and so does one sent as
        // null, since the entity holds them as non-null strings.
        entity.containerKey = if ((mask and 0x2) == 0) "" else containerKey ?: ""
        entity.containerTitle = if ((mask and 0x4) == 0) "" else containerTitle ?: ""
        entity.homeType = if ((mask and 0x8) == 0) 0 else homeType
        // An absent status becomes ValidityStatus.Valid.value, not 0. An explicit 0 in the input
        // is kept as 0.
        entity.status = if ((mask and 0x10) == 0) ValidityStatus.Valid.value else status
        entity.language = if ((mask and 0x20) == 0) "" else language ?: ""
        entity.syncKey = if ((mask and 0x40) == 0) 0L else syncKey
        entity.displayOrder = if ((mask and 0x80) == 0) 0 else displayOrder
        entity.versionId = if ((mask and 0x100) == 0) 0L else versionId
        entity.versionCode = if ((mask and 0x200) == 0) 0 else versionCode
        // An absent dataSourceMethod becomes 1. For example, input carrying only containerId = 3
        // gives mask 0x1: containerId is 3, the strings are "", status is Valid, dataSourceMethod
        // is 1 and the list is null.
        entity.dataSourceMethod = if ((mask and 0x400) == 0) 1 else dataSourceMethod
        // Mask bit 0x800 chooses between null and the decoded list, which may itself be null.
        entity.detailEntityList = if ((mask and 0x800) == 0) null else detailEntityList
        return entity
    }

    /**
     * Each skip test compares a field against the same value that deserialize uses for a missing
     * element, so an omitted field reads back unchanged.
     */
    override fun serialize(encoder: Encoder, value: WidgetContainerCombineEntity) {
        // The shared serializer array is needed here only to write index 11.
        val list = WidgetContainerCombineEntity.childSerializers
        val enc = encoder.beginStructure(descriptor)
        if (enc.shouldEncodeElementDefault(descriptor, 0) || value.containerId != 0L) {
            enc.encodeLongElement(descriptor, 0, value.containerId)
        }
        // An empty string is omitted and read back as "". For strings that are not empty, the
        // nullable serializer writes the value itself.
        if (enc.shouldEncodeElementDefault(descriptor, 1) || value.containerKey != "") {
            enc.encodeNullableSerializableElement(descriptor, 1, String.serializer(), value.containerKey)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 2) || value.containerTitle != "") {
            enc.encodeNullableSerializableElement(descriptor, 2, String.serializer(), value.containerTitle)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 3) || value.homeType != 0) {
            enc.encodeIntElement(descriptor, 3, value.homeType)
        }
        // A status equal to ValidityStatus.Valid.value is skipped, which matches the deserialize
        // fallback. Any other status, including 0, is written.
        if (enc.shouldEncodeElementDefault(descriptor, 4) || value.status != ValidityStatus.Valid.value) {
            enc.encodeIntElement(descriptor, 4, value.status)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 5) || value.language != "") {
            enc.encodeNullableSerializableElement(descriptor, 5, String.serializer(), value.language)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 6) || value.syncKey != 0L) {
            enc.encodeLongElement(descriptor, 6, value.syncKey)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 7) || value.displayOrder != 0) {
            enc.encodeIntElement(descriptor, 7, value.displayOrder)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 8) || value.versionId != 0L) {
            enc.encodeLongElement(descriptor, 8, value.versionId)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 9) || value.versionCode != 0) {
            enc.encodeIntElement(descriptor, 9, value.versionCode)
        }
        // dataSourceMethod = 1 is omitted and read back as 1, while 0 differs from the default and
        // is written.
        if (enc.shouldEncodeElementDefault(descriptor, 10) || value.dataSourceMethod != 1) {
            enc.encodeIntElement(descriptor, 10, value.dataSourceMethod)
        }
        // A null list is skipped unless enc.shouldEncodeElementDefault(descriptor, 11) is true, and it reads back as null.
        if (enc.shouldEncodeElementDefault(descriptor, 11) || value.detailEntityList != null) {
            enc.encodeNullableSerializableElement(descriptor, 11, list[11]!!.value as kotlinx.serialization.KSerializer<List<NewWidgetDetailEntity>>, value.detailEntityList)
        }
        // This closes the structure opened at the start of serialize. The two calls must stay
        // paired.
        enc.endStructure(descriptor)
    }
}
