/*
 * Converts WidgetVersionEntity to and from a six-element structure: three Long fields at indices 0
 * to 2 and three Int fields at indices 3 to 5. The flow is the same as in the other entity
 * serializers. The descriptor fixes names and indices, deserialize collects elements into locals
 * with a presence mask and then builds the entity, and serialize skips elements equal to their
 * defaults. dataSourceMethod defaults to 1 and status to ValidityStatus.Valid.value, the same as
 * in the container serializer. The other fields default to zero.
 */
package app.home.serializer

import app.constants.ValidityStatus
import com.pelnetec.talnenia.entity.home.WidgetVersionEntity
import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object WidgetVersionEntitySerializer : e0_2<WidgetVersionEntity> {
    /**
     * This declares six optional elements. Their positions here are the indices used by decode,
     * encode and the mask bits.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.home.WidgetVersionEntity", this, 6).apply {
            addElement("versionId", true)
            addElement("containerId", true)
            addElement("syncKey", true)
            addElement("versionCode", true)
            addElement("dataSourceMethod", true)
            addElement("status", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // The order must match the descriptor: LongSerializer for versionId, containerId and
        // syncKey, and IntSerializer for versionCode, dataSourceMethod and status.
        return arrayOf(LongSerializer, LongSerializer, LongSerializer, IntSerializer, IntSerializer, IntSerializer)
    }

    /**
     * Element i sets mask bit 1 shl i, from 0x1 for versionId up to 0x20 for status.
     */
    override fun deserialize(decoder: Decoder): WidgetVersionEntity {
        val dec = decoder.beginStructure(descriptor)
        var flag = true
        // 第 n 位表示第 n 个字段已从输入中读到
        var mask = 0
        var versionId = 0L
        var containerId = 0L
        var syncKey = 0L
        var versionCode = 0
        var dataSourceMethod = 0
        var status = 0
        // The loop ends on DECODE_DONE. An index outside 0..5 throws UnknownFieldException, and a repeated field keeps the
        // last value read.
        while (flag) {
            when (val decodeElementIndex = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> flag = false
                0 -> {
                    versionId = dec.decodeLongElement(descriptor, 0)
                    mask = mask or 0x1
                }
                1 -> {
                    containerId = dec.decodeLongElement(descriptor, 1)
                    mask = mask or 0x2
                }
                2 -> {
                    syncKey = dec.decodeLongElement(descriptor, 2)
                    mask = mask or 0x4
                }
                3 -> {
                    versionCode = dec.decodeIntElement(descriptor, 3)
                    mask = mask or 0x8
                }
                4 -> {
                    dataSourceMethod = dec.decodeIntElement(descriptor, 4)
                    mask = mask or 0x10
                }
                5 -> {
                    status = dec.decodeIntElement(descriptor, 5)
                    mask = mask or 0x20
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        // The structure is closed before the entity is filled in.
        dec.endStructure(descriptor)
        val entity = WidgetVersionEntity()
        entity.versionId = if ((mask and 0x1) == 0) 0L else versionId
        entity.containerId = if ((mask and 0x2) == 0) 0L else containerId
        entity.syncKey = if ((mask and 0x4) == 0) 0L else syncKey
        entity.versionCode = if ((mask and 0x8) == 0) 0 else versionCode
        // For input with only versionId = 9, the mask is 0x1. The result has versionId 9,
        // dataSourceMethod 1, status ValidityStatus.Valid.value, and zero for the rest.
        entity.dataSourceMethod = if ((mask and 0x10) == 0) 1 else dataSourceMethod
        entity.status = if ((mask and 0x20) == 0) ValidityStatus.Valid.value else status
        return entity
    }

    /**
     * All six fields are read into locals before the structure is opened, and each is written with
     * the primitive type listed in childSerializers.
     */
    override fun serialize(encoder: Encoder, value: WidgetVersionEntity) {
        val status = value.status
        val dataSourceMethod = value.dataSourceMethod
        val versionCode = value.versionCode
        val syncKey = value.syncKey
        val containerId = value.containerId
        val versionId = value.versionId
        val enc = encoder.beginStructure(descriptor)
        if (enc.shouldEncodeElementDefault(descriptor, 0) || versionId != 0L) {
            enc.encodeLongElement(descriptor, 0, versionId)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 1) || containerId != 0L) {
            enc.encodeLongElement(descriptor, 1, containerId)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 2) || syncKey != 0L) {
            enc.encodeLongElement(descriptor, 2, syncKey)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 3) || versionCode != 0) {
            enc.encodeIntElement(descriptor, 3, versionCode)
        }
        // The skip value 1 matches the deserialize fallback for dataSourceMethod, so an omitted 1
        // is read back as 1.
        if (enc.shouldEncodeElementDefault(descriptor, 4) || dataSourceMethod != 1) {
            enc.encodeIntElement(descriptor, 4, dataSourceMethod)
        }
        // status is skipped only when it equals ValidityStatus.Valid.value, the same value
        // deserialize restores when status is absent.
        if (enc.shouldEncodeElementDefault(descriptor, 5) || status != ValidityStatus.Valid.value) {
            enc.encodeIntElement(descriptor, 5, status)
        }
        // This closes the structure opened before the writes. The two calls must stay paired.
        enc.endStructure(descriptor)
    }
}
