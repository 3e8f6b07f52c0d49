package app.home.serializer

import app.constants.ValidityStatus
import com.pelnetec.talnenia.entity.home.WidgetVersionEntity
import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import px.e1_2
import px.m0_2
import px.r0_2

/**
 * Same index scheme: descriptor position, childSerializers entry and read/write index must agree
 * for all six fields.
 */
object WidgetVersionEntitySerializer : e0_2<WidgetVersionEntity> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        e1_2("com.pelnetec.talnenia.entity.home.WidgetVersionEntity", this, 6).apply {
            k("versionId", true)
            k("containerId", true)
            k("syncKey", true)
            k("versionCode", true)
            k("dataSourceMethod", true)
            k("status", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(r0_2.a, r0_2.a, r0_2.a, m0_2.a, m0_2.a, m0_2.a)
    }

    override fun deserialize(decoder: ox.c_2): WidgetVersionEntity {
        val dec = decoder.b(descriptor)
        var flag = true
        // 第 n 位表示第 n 个字段已从输入中读到
        var mask = 0
        var versionId = 0L
        var containerId = 0L
        var syncKey = 0L
        var versionCode = 0
        var dataSourceMethod = 0
        var status = 0
        // The loop ends on -1. An index outside 0..5 throws lx.m, and a repeated field keeps the
        // last value read.
        while (flag) {
            when (val decodeElementIndex = dec.D(descriptor)) {
                -1 -> flag = false
                0 -> {
                    versionId = dec.h(descriptor, 0)
                    mask = mask or 0x1
                }
                1 -> {
                    containerId = dec.h(descriptor, 1)
                    mask = mask or 0x2
                }
                2 -> {
                    syncKey = dec.h(descriptor, 2)
                    mask = mask or 0x4
                }
                3 -> {
                    versionCode = dec.k(descriptor, 3)
                    mask = mask or 0x8
                }
                4 -> {
                    dataSourceMethod = dec.k(descriptor, 4)
                    mask = mask or 0x10
                }
                5 -> {
                    status = dec.k(descriptor, 5)
                    mask = mask or 0x20
                }
                else -> throw lx.m(decodeElementIndex)
            }
        }
        dec.d(descriptor)
        val entity = WidgetVersionEntity()
        entity.versionId = if ((mask and 0x1) == 0) 0L else versionId
        entity.containerId = if ((mask and 0x2) == 0) 0L else containerId
        entity.syncKey = if ((mask and 0x4) == 0) 0L else syncKey
        entity.versionCode = if ((mask and 0x8) == 0) 0 else versionCode
        // The locals start at 0, but an absent dataSourceMethod becomes 1 and an absent status
        // becomes ValidityStatus.Valid.value. A sent 0 therefore stays 0, while a missing field
        // does not.
        entity.dataSourceMethod = if ((mask and 0x10) == 0) 1 else dataSourceMethod
        entity.status = if ((mask and 0x20) == 0) ValidityStatus.Valid.value else status
        return entity
    }

    override fun serialize(encoder: ox.d_2, value: WidgetVersionEntity) {
        val status = value.status
        val dataSourceMethod = value.dataSourceMethod
        val versionCode = value.versionCode
        val syncKey = value.syncKey
        val containerId = value.containerId
        val versionId = value.versionId
        val enc = encoder.b(descriptor)
        // The skip conditions mirror those fallbacks. dataSourceMethod = 1, status = Valid and
        // zero ids are omitted and read back unchanged. Any other value is always written.
        if (enc.u(descriptor) || versionId != 0L) {
            enc.g(descriptor, 0, versionId)
        }
        if (enc.u(descriptor) || containerId != 0L) {
            enc.g(descriptor, 1, containerId)
        }
        if (enc.u(descriptor) || syncKey != 0L) {
            enc.g(descriptor, 2, syncKey)
        }
        if (enc.u(descriptor) || versionCode != 0) {
            enc.z(3, versionCode, descriptor)
        }
        if (enc.u(descriptor) || dataSourceMethod != 1) {
            enc.z(4, dataSourceMethod, descriptor)
        }
        if (enc.u(descriptor) || status != ValidityStatus.Valid.value) {
            enc.z(5, status, descriptor)
        }
        enc.d(descriptor)
    }
}
