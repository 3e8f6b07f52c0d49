package app.home.serializer

import app.constants.ValidityStatus
import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import px.e1_2
import px.m0_2
import px.r0_2
import px.r1_2
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.KSerializer

/**
 * Same index scheme as the other entity serializers. Here containerKey, containerTitle, language
 * and detailEntityList are read and written through n8.c_2.C, so they can carry null.
 */
object WidgetContainerCombineEntitySerializer : e0_2<WidgetContainerCombineEntity> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        e1_2("com.pelnetec.talnenia.entity.home.WidgetContainerCombineEntity", this, 12).apply {
            k("containerId", true)
            k("containerKey", true)
            k("containerTitle", true)
            k("homeType", true)
            k("status", true)
            k("language", true)
            k("syncKey", true)
            k("displayOrder", true)
            k("versionId", true)
            k("versionCode", true)
            k("dataSourceMethod", true)
            k("detailEntityList", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // Slot 11 of WidgetContainerCombineEntity.childSerializers supplies the list serializer.
        // Deserialize and serialize read the same slot, so that list must keep detailEntityList at
        // index 11.
        val list = WidgetContainerCombineEntity.childSerializers
        return arrayOf(
            r0_2.a,
            r1_2.a.nullable,
            r1_2.a.nullable,
            m0_2.a,
            m0_2.a,
            r1_2.a.nullable,
            r0_2.a,
            m0_2.a,
            r0_2.a,
            m0_2.a,
            m0_2.a,
            (list[11].value as kotlinx.serialization.KSerializer<List<NewWidgetDetailEntity>>).nullable
        )
    }

    override fun deserialize(decoder: ox.c_2): WidgetContainerCombineEntity {
        val dec = decoder.b(descriptor)
        val list = WidgetContainerCombineEntity.childSerializers
        var flag = true
        // 第 n 位表示第 n 个字段已从输入中读到
        var mask = 0
        var containerId = 0L
        // These start as null rather than "", so the fallback step, not the initial value, decides
        // what an absent field becomes.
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
        var detailEntityList: List<NewWidgetDetailEntity>? = null
        
        // The loop ends on -1. An index outside 0..11 throws lx.m, and a repeated field keeps the
        // last value read.
        while (flag) {
            when (val decodeElementIndex = dec.D(descriptor)) {
                -1 -> flag = false
                0 -> {
                    containerId = dec.h(descriptor, 0)
                    mask = mask or 0x1
                }
                1 -> {
                    containerKey = dec.t(descriptor, 1, r1_2.a, containerKey) as String?
                    mask = mask or 0x2
                }
                2 -> {
                    containerTitle = dec.t(descriptor, 2, r1_2.a, containerTitle) as String?
                    mask = mask or 0x4
                }
                3 -> {
                    homeType = dec.k(descriptor, 3)
                    mask = mask or 0x8
                }
                4 -> {
                    status = dec.k(descriptor, 4)
                    mask = mask or 0x10
                }
                5 -> {
                    language = dec.t(descriptor, 5, r1_2.a, language) as String?
                    mask = mask or 0x20
                }
                6 -> {
                    syncKey = dec.h(descriptor, 6)
                    mask = mask or 0x40
                }
                7 -> {
                    displayOrder = dec.k(descriptor, 7)
                    mask = mask or 0x80
                }
                8 -> {
                    versionId = dec.h(descriptor, 8)
                    mask = mask or 0x100
                }
                9 -> {
                    versionCode = dec.k(descriptor, 9)
                    mask = mask or 0x200
                }
                10 -> {
                    dataSourceMethod = dec.k(descriptor, 10)
                    mask = mask or 0x400
                }
                11 -> {
                    detailEntityList = dec.t(descriptor, 11, list[11].value as kotlinx.serialization.DeserializationStrategy<List<NewWidgetDetailEntity>>, detailEntityList) as List<NewWidgetDetailEntity>?
                    mask = mask or 0x800
                }
                else -> throw lx.m(decodeElementIndex)
            }
        }
        dec.d(descriptor)
        val entity = WidgetContainerCombineEntity(0)
        entity.containerId = if ((mask and 0x1) == 0) 0L else containerId
        // An absent containerKey, containerTitle or language becomes "", but one that is present
        // may still be null. Readers cannot assume these are non-null.
        entity.containerKey = if ((mask and 0x2) == 0) "" else containerKey
        entity.containerTitle = if ((mask and 0x4) == 0) "" else containerTitle
        entity.homeType = if ((mask and 0x8) == 0) 0 else homeType
        // Here the fallback differs from the local's start value. An absent status becomes
        // ValidityStatus.Valid.value, and an absent dataSourceMethod becomes 1, while an explicit
        // 0 stays 0. The mask is what tells the two cases apart.
        entity.status = if ((mask and 0x10) == 0) ValidityStatus.Valid.value else status
        entity.language = if ((mask and 0x20) == 0) "" else language
        entity.syncKey = if ((mask and 0x40) == 0) 0L else syncKey
        entity.displayOrder = if ((mask and 0x80) == 0) 0 else displayOrder
        entity.versionId = if ((mask and 0x100) == 0) 0L else versionId
        entity.versionCode = if ((mask and 0x200) == 0) 0 else versionCode
        entity.dataSourceMethod = if ((mask and 0x400) == 0) 1 else dataSourceMethod
        entity.detailEntityList = if ((mask and 0x800) == 0) null else detailEntityList
        return entity
    }

    override fun serialize(encoder: ox.d_2, value: WidgetContainerCombineEntity) {
        val list = WidgetContainerCombineEntity.childSerializers
        val enc = encoder.b(descriptor)
        if (enc.u(descriptor) || value.containerId != 0L) {
            enc.g(descriptor, 0, value.containerId)
        }
        // A null key is not equal to "", so it is written explicitly. Only "" is skipped, and it
        // reads back as "".
        if (enc.u(descriptor) || value.containerKey != "") {
            enc.B(descriptor, 1, r1_2.a, value.containerKey)
        }
        if (enc.u(descriptor) || value.containerTitle != "") {
            enc.B(descriptor, 2, r1_2.a, value.containerTitle)
        }
        if (enc.u(descriptor) || value.homeType != 0) {
            enc.z(3, value.homeType, descriptor)
        }
        // The skip values mirror the fallbacks in deserialize: status Valid, dataSourceMethod 1, 0
        // for the numbers. For example, dataSourceMethod = 1 is omitted and returns as 1, while 0
        // is written. Changing one side alone makes omitted fields come back altered.
        if (enc.u(descriptor) || value.status != ValidityStatus.Valid.value) {
            enc.z(4, value.status, descriptor)
        }
        if (enc.u(descriptor) || value.language != "") {
            enc.B(descriptor, 5, r1_2.a, value.language)
        }
        if (enc.u(descriptor) || value.syncKey != 0L) {
            enc.g(descriptor, 6, value.syncKey)
        }
        if (enc.u(descriptor) || value.displayOrder != 0) {
            enc.z(7, value.displayOrder, descriptor)
        }
        if (enc.u(descriptor) || value.versionId != 0L) {
            enc.g(descriptor, 8, value.versionId)
        }
        if (enc.u(descriptor) || value.versionCode != 0) {
            enc.z(9, value.versionCode, descriptor)
        }
        if (enc.u(descriptor) || value.dataSourceMethod != 1) {
            enc.z(10, value.dataSourceMethod, descriptor)
        }
        // A null list is skipped unless enc.u(descriptor) is true, and it reads back as null.
        if (enc.u(descriptor) || value.detailEntityList != null) {
            enc.B(descriptor, 11, list[11].value as kotlinx.serialization.KSerializer<List<NewWidgetDetailEntity>>, value.detailEntityList)
        }
        enc.d(descriptor)
    }
}
