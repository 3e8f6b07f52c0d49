package app.home.serializer

import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import px.e1_2
import px.m0_2
import px.r0_2
import px.r1_2

/**
 * Each element index is a field's position in the descriptor, in childSerializers and in both the
 * read and write chains below. Adding or moving a field means changing all four together.
 */
object NewWidgetDetailEntitySerializer : e0_2<NewWidgetDetailEntity> {
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        e1_2("com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity", this, 13).apply {
            k("detailId", true)
            k("versionId", true)
            k("containerId", true)
            k("displayOrder", true)
            k("imgPath", true)
            k("market", true)
            k("publishId", true)
            k("status", true)
            k("syncKey", true)
            k("widgetDescription", true)
            k("widgetTitle", true)
            k("widgetViewId", true)
            k("widgetViewParam", true)
        }

    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        // Entry n belongs to field n, matching the Long, Int and String fields at the same
        // positions.
        return arrayOf(
            r0_2.a,
            r0_2.a,
            r0_2.a,
            m0_2.a,
            r1_2.a,
            r1_2.a,
            r0_2.a,
            m0_2.a,
            r0_2.a,
            r1_2.a,
            r1_2.a,
            r1_2.a,
            r1_2.a
        )
    }

    override fun deserialize(decoder: ox.c_2): NewWidgetDetailEntity {
        val dec = decoder.b(descriptor)
        var flag = true
        // 第 n 位表示第 n 个字段已从输入中读到
        var mask = 0
        var detailId = 0L
        var versionId = 0L
        var containerId = 0L
        var displayOrder = 0
        var imgPath = ""
        var market = ""
        var publishId = 0L
        var status = 0
        var syncKey = 0L
        var widgetDescription = ""
        var widgetTitle = ""
        var widgetViewId = ""
        var widgetViewParam = ""
        // The loop runs until the index source returns -1. Any index outside 0..12 throws lx.m and
        // aborts the whole read. A field seen twice keeps the last value read.
        while (flag) {
            when (val decodeElementIndex = dec.D(descriptor)) {
                -1 -> flag = false
                0 -> {
                    detailId = dec.h(descriptor, 0)
                    mask = mask or 0x1
                }
                1 -> {
                    versionId = dec.h(descriptor, 1)
                    mask = mask or 0x2
                }
                2 -> {
                    containerId = dec.h(descriptor, 2)
                    mask = mask or 0x4
                }
                3 -> {
                    displayOrder = dec.k(descriptor, 3)
                    mask = mask or 0x8
                }
                4 -> {
                    imgPath = dec.p(descriptor, 4)
                    mask = mask or 0x10
                }
                5 -> {
                    market = dec.p(descriptor, 5)
                    mask = mask or 0x20
                }
                6 -> {
                    publishId = dec.h(descriptor, 6)
                    mask = mask or 0x40
                }
                7 -> {
                    status = dec.k(descriptor, 7)
                    mask = mask or 0x80
                }
                8 -> {
                    syncKey = dec.h(descriptor, 8)
                    mask = mask or 0x100
                }
                9 -> {
                    widgetDescription = dec.p(descriptor, 9)
                    mask = mask or 0x200
                }
                10 -> {
                    widgetTitle = dec.p(descriptor, 10)
                    mask = mask or 0x400
                }
                11 -> {
                    widgetViewId = dec.p(descriptor, 11)
                    mask = mask or 0x800
                }
                12 -> {
                    widgetViewParam = dec.p(descriptor, 12)
                    mask = mask or 0x1000
                }
                else -> throw lx.m(decodeElementIndex)
            }
        }
        dec.d(descriptor)
        // A missing field falls back to the value its local started with, so an absent field and
        // one sent as its default produce equal entities.
        val entity = NewWidgetDetailEntity()
        entity.detailId = if ((mask and 0x1) == 0) 0L else detailId
        entity.versionId = if ((mask and 0x2) == 0) 0L else versionId
        entity.containerId = if ((mask and 0x4) == 0) 0L else containerId
        entity.displayOrder = if ((mask and 0x8) == 0) 0 else displayOrder
        entity.imgPath = if ((mask and 0x10) == 0) "" else imgPath
        entity.market = if ((mask and 0x20) == 0) "" else market
        entity.publishId = if ((mask and 0x40) == 0) 0L else publishId
        entity.status = if ((mask and 0x80) == 0) 0 else status
        entity.syncKey = if ((mask and 0x100) == 0) 0L else syncKey
        entity.widgetDescription = if ((mask and 0x200) == 0) "" else widgetDescription
        entity.widgetTitle = if ((mask and 0x400) == 0) "" else widgetTitle
        entity.widgetViewId = if ((mask and 0x800) == 0) "" else widgetViewId
        entity.widgetViewParam = if ((mask and 0x1000) == 0) "" else widgetViewParam
        return entity
    }

    override fun serialize(encoder: ox.d_2, value: NewWidgetDetailEntity) {
        val publishId = value.publishId
        val market = value.market
        val enc = encoder.b(descriptor)
        // A field equal to its default (0, 0L or "") is written only when enc.u(descriptor) is
        // true. Deserialize restores the same default, so displayOrder = 0 is omitted and read
        // back as 0. These skip values must stay equal to the fallbacks in deserialize, or an
        // omitted field comes back changed.
        if (enc.u(descriptor) || value.detailId != 0L) {
            enc.g(descriptor, 0, value.detailId)
        }
        if (enc.u(descriptor) || value.versionId != 0L) {
            enc.g(descriptor, 1, value.versionId)
        }
        if (enc.u(descriptor) || value.containerId != 0L) {
            enc.g(descriptor, 2, value.containerId)
        }
        if (enc.u(descriptor) || value.displayOrder != 0) {
            enc.z(3, value.displayOrder, descriptor)
        }
        if (enc.u(descriptor) || value.imgPath != "") {
            enc.w(descriptor, 4, value.imgPath)
        }
        if (enc.u(descriptor) || market != "") {
            enc.w(descriptor, 5, market)
        }
        if (enc.u(descriptor) || publishId != 0L) {
            enc.g(descriptor, 6, publishId)
        }
        if (enc.u(descriptor) || value.status != 0) {
            enc.z(7, value.status, descriptor)
        }
        if (enc.u(descriptor) || value.syncKey != 0L) {
            enc.g(descriptor, 8, value.syncKey)
        }
        if (enc.u(descriptor) || value.widgetDescription != "") {
            enc.w(descriptor, 9, value.widgetDescription)
        }
        if (enc.u(descriptor) || value.widgetTitle != "") {
            enc.w(descriptor, 10, value.widgetTitle)
        }
        if (enc.u(descriptor) || value.widgetViewId != "") {
            enc.w(descriptor, 11, value.widgetViewId)
        }
        if (enc.u(descriptor) || value.widgetViewParam != "") {
            enc.w(descriptor, 12, value.widgetViewParam)
        }
        enc.d(descriptor)
    }
}
