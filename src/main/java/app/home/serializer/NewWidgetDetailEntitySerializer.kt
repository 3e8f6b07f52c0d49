/*
 * Converts NewWidgetDetailEntity to and from a kotlinx.serialization structure of 13 elements,
 * indexed 0 to 12 in the order they are added to the descriptor. The descriptor fixes each
 * element's name and index. childSerializers gives the serializer for each index in the same
 * order. deserialize reads elements in whatever order the decoder supplies them, records which
 * ones arrived in a bit mask, and then fills a new entity. serialize writes an element only when
 * its value differs from the default or the encoder asks for defaults. The index, type and default
 * of a field must agree across all four members.
 */
package app.home.serializer

import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * The opt-in is required because GeneratedSerializer and PluginGeneratedSerialDescriptor belong to
 * the internal serialization API.
 */
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object NewWidgetDetailEntitySerializer : e0_2<NewWidgetDetailEntity> {
    /**
     * The serial name is the entity's full class name, and 13 must equal the number of addElement
     * calls. Passing true marks an element optional, so input that lacks it is accepted and
     * deserialize uses the default instead. Each element's position is the index used by the
     * decode and encode calls; for example, "status" is index 7.
     */
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.home.NewWidgetDetailEntity", this, 13).apply {
            addElement("detailId", true)
            addElement("versionId", true)
            addElement("containerId", true)
            addElement("displayOrder", true)
            addElement("imgPath", true)
            addElement("market", true)
            addElement("publishId", true)
            addElement("status", true)
            addElement("syncKey", true)
            addElement("widgetDescription", true)
            addElement("widgetTitle", true)
            addElement("widgetViewId", true)
            addElement("widgetViewParam", true)
        }

    /**
     * The array must line up index by index with the descriptor. Indices 3 and 7 are Int, indices
     * 4, 5 and 9 to 12 are String, and the rest are Long. These types match the decodeXxxElement
     * and encodeXxxElement calls used for each index.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> {
        return arrayOf(
            Long.serializer(),
            Long.serializer(),
            Long.serializer(),
            Int.serializer(),
            String.serializer(),
            String.serializer(),
            Long.serializer(),
            Int.serializer(),
            Long.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer(),
            String.serializer()
        )
    }

    override fun deserialize(decoder: Decoder): NewWidgetDetailEntity {
        // Every read of an element happens between beginStructure and the endStructure call after
        // the loop.
        val dec = decoder.beginStructure(descriptor)
        // The flag is cleared only when DECODE_DONE arrives. Every other path either stores a
        // field or throws.
        var flag = true
        // 第 n 位表示第 n 个字段已从输入中读到
        var mask = 0
        // These locals start at the same values that are used below when a field is absent.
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
        // The loop runs until the index source returns DECODE_DONE. Any index outside 0..12 throws lx.m and
        // aborts the whole read. A field seen twice keeps the last value read.
        while (flag) {
            // Element i sets bit 1 shl i. For example, syncKey at index 8 sets 0x100 and
            // widgetViewParam at index 12 sets 0x1000.
            when (val decodeElementIndex = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> flag = false
                0 -> {
                    detailId = dec.decodeLongElement(descriptor, 0)
                    mask = mask or 0x1
                }
                1 -> {
                    versionId = dec.decodeLongElement(descriptor, 1)
                    mask = mask or 0x2
                }
                2 -> {
                    containerId = dec.decodeLongElement(descriptor, 2)
                    mask = mask or 0x4
                }
                3 -> {
                    displayOrder = dec.decodeIntElement(descriptor, 3)
                    mask = mask or 0x8
                }
                4 -> {
                    imgPath = dec.decodeStringElement(descriptor, 4)
                    mask = mask or 0x10
                }
                5 -> {
                    market = dec.decodeStringElement(descriptor, 5)
                    mask = mask or 0x20
                }
                6 -> {
                    publishId = dec.decodeLongElement(descriptor, 6)
                    mask = mask or 0x40
                }
                7 -> {
                    status = dec.decodeIntElement(descriptor, 7)
                    mask = mask or 0x80
                }
                8 -> {
                    syncKey = dec.decodeLongElement(descriptor, 8)
                    mask = mask or 0x100
                }
                9 -> {
                    widgetDescription = dec.decodeStringElement(descriptor, 9)
                    mask = mask or 0x200
                }
                10 -> {
                    widgetTitle = dec.decodeStringElement(descriptor, 10)
                    mask = mask or 0x400
                }
                11 -> {
                    widgetViewId = dec.decodeStringElement(descriptor, 11)
                    mask = mask or 0x800
                }
                12 -> {
                    widgetViewParam = dec.decodeStringElement(descriptor, 12)
                    mask = mask or 0x1000
                }
                else -> throw UnknownFieldException(decodeElementIndex)
            }
        }
        // The structure is closed before the entity is built, so the decoder finishes the input
        // before any field is assigned.
        dec.endStructure(descriptor)
        // The entity is made with its no-arg constructor and then filled in, which relies on every
        // one of these properties being settable.
        val entity = NewWidgetDetailEntity()
        // A clear bit means the default is used. For input containing only detailId = 5, the mask
        // is 0x1, detailId becomes 5, and every other field becomes 0, 0L or "".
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

    /**
     * Each element is written under the same index and with the same primitive type as the one
     * declared for it in childSerializers.
     */
    override fun serialize(encoder: Encoder, value: NewWidgetDetailEntity) {
        // publishId and market are read before the structure is opened and are then used for
        // indices 6 and 5. The other fields are read directly from value.
        val publishId = value.publishId
        val market = value.market
        // Every element write goes through enc, which must be closed by the endStructure call at
        // the end.
        val enc = encoder.beginStructure(descriptor)
        // A field equal to its default (0, 0L or "") is written only when enc.shouldEncodeElementDefault(descriptor, i) is
        // true. Deserialize restores the same default, so displayOrder = 0 is omitted and read
        // back as 0. These skip values must stay equal to the fallbacks in deserialize, or an
        // omitted field comes back changed.
        if (enc.shouldEncodeElementDefault(descriptor, 0) || value.detailId != 0L) {
            enc.encodeLongElement(descriptor, 0, value.detailId)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 1) || value.versionId != 0L) {
            enc.encodeLongElement(descriptor, 1, value.versionId)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 2) || value.containerId != 0L) {
            enc.encodeLongElement(descriptor, 2, value.containerId)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 3) || value.displayOrder != 0) {
            enc.encodeIntElement(descriptor, 3, value.displayOrder)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 4) || value.imgPath != "") {
            enc.encodeStringElement(descriptor, 4, value.imgPath)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 5) || market != "") {
            enc.encodeStringElement(descriptor, 5, market)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 6) || publishId != 0L) {
            enc.encodeLongElement(descriptor, 6, publishId)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 7) || value.status != 0) {
            enc.encodeIntElement(descriptor, 7, value.status)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 8) || value.syncKey != 0L) {
            enc.encodeLongElement(descriptor, 8, value.syncKey)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 9) || value.widgetDescription != "") {
            enc.encodeStringElement(descriptor, 9, value.widgetDescription)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 10) || value.widgetTitle != "") {
            enc.encodeStringElement(descriptor, 10, value.widgetTitle)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 11) || value.widgetViewId != "") {
            enc.encodeStringElement(descriptor, 11, value.widgetViewId)
        }
        if (enc.shouldEncodeElementDefault(descriptor, 12) || value.widgetViewParam != "") {
            enc.encodeStringElement(descriptor, 12, value.widgetViewParam)
        }
        // This closes the structure opened at the start of serialize. The two calls must stay
        // paired.
        enc.endStructure(descriptor)
    }
}
