// Uses the plugin-internal descriptor and primitive serializers of kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.order.entity

import com.pelnetec.talnenia.entity.user.InPaymentOrderEntity
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts InPaymentOrderEntity to and from five optional elements at indexes 0 to 4: orderId,
 * productId, title, expiredTime and errMsg. Each element is matched by its index in the
 * descriptor, in childSerializers, in the decode branches and in the encode calls, so all four
 * must stay in the same order. Adding an element means raising the count of 5 and adding a
 * serializer entry, a branch, a mask bit, a default and an encode step.
 */
object InPaymentOrderEntitySerializer : GeneratedSerializer<InPaymentOrderEntity> {
    /**
     * Every element is added with optional set to true, so input that leaves any of them out still
     * decodes, and deserialize supplies the default instead of failing on a missing field.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.user.InPaymentOrderEntity", this, 5).also {
        val orderIdOptional = true
        it.addElement("orderId", orderIdOptional)
        val productIdOptional = true
        it.addElement("productId", productIdOptional)
        val titleOptional = true
        it.addElement("title", titleOptional)
        val expiredTimeOptional = true
        it.addElement("expiredTime", expiredTimeOptional)
        val errMsgOptional = true
        it.addElement("errMsg", errMsgOptional)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // title and errMsg are the only nullable elements, so only their String serializers are
        // wrapped with nullable; the Long entries keep positions 0, 1 and 3.
        val titleSerializer = StringSerializer.nullable
        val errMsgSerializer = StringSerializer.nullable
        return arrayOf(
            LongSerializer,
            LongSerializer,
            titleSerializer,
            LongSerializer,
            errMsgSerializer)
    }

    override fun deserialize(decoder: Decoder): InPaymentOrderEntity {
        // These locals hold decoded values until the structure ends, and mask records which
        // indexes actually appeared in the input, bit n for index n.
        var orderId = 0L
        var productId = 0L
        var title = null as String?
        var expiredTime = 0L
        var errMsg = null as String?
        var mask = 0
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        loop@ while (true) {
            // decodeElementIndex returns the next element present, in whatever order the input
            // holds them; -1 ends the loop, and any index outside 0..4 throws
            // UnknownFieldException.
            val index = composite.decodeElementIndex(desc)
            when (index) {
                -1 -> break@loop
                0 -> {
                    val decoded = composite.decodeLongElement(desc, 0)
                    orderId = decoded
                    mask = mask or 0b1
                }
                1 -> {
                    val decoded = composite.decodeLongElement(desc, 1)
                    productId = decoded
                    mask = mask or 0b10
                }
                2 -> {
                    // An explicit null in the input is kept as null and still sets bit 2, which is
                    // how it differs from a title that is missing.
                    val decoded = composite.decodeNullableSerializableElement(desc, 2, StringSerializer, title) as String?
                    title = decoded
                    mask = mask or 0b100
                }
                3 -> {
                    val decoded = composite.decodeLongElement(desc, 3)
                    expiredTime = decoded
                    mask = mask or 0b1000
                }
                4 -> {
                    val decoded = composite.decodeNullableSerializableElement(desc, 4, StringSerializer, errMsg) as String?
                    errMsg = decoded
                    mask = mask or 0b10000
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // endStructure closes the structure opened by beginStructure and has to run after the
        // loop, before the entity is built.
        composite.endStructure(desc)
        // Example: input with only orderId 7 and a null title gives mask 0b101. productId and
        // expiredTime become 0, title stays null, and the absent errMsg becomes "" rather than
        // null.
        val entity = InPaymentOrderEntity()
        if (mask and 0b1 == 0) {
            entity.orderId = 0L
        } else {
            val value = orderId
            entity.orderId = value
        }
        if (mask and 0b10 == 0) {
            entity.productId = 0L
        } else {
            val value = productId
            entity.productId = value
        }
        // A missing title becomes "", so a null title survives decoding only when the input
        // carried it as an explicit null.
        if (mask and 0b100 == 0) {
            entity.title = ""
        } else {
            val value = title
            entity.title = value
        }
        if (mask and 0b1000 == 0) {
            entity.expiredTime = 0L
        } else {
            val value = expiredTime
            entity.expiredTime = value
        }
        if (mask and 0b10000 == 0) {
            entity.errMsg = ""
        } else {
            val value = errMsg
            entity.errMsg = value
        }
        return entity
    }

    /**
     * Every property is read into a local once, before beginStructure. Each element is then
     * written in index order, but only when shouldEncodeElementDefault asks for defaults or when
     * the value differs from the one deserialize fills in for a missing element. As a result, an
     * element that is left out decodes back to the same value.
     */
    override fun serialize(encoder: Encoder, value: InPaymentOrderEntity) {
        val errMsg = value.errMsg
        val expiredTime = value.expiredTime
        val title = value.title
        val productId = value.productId
        val orderId = value.orderId
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        if (composite.shouldEncodeElementDefault(desc, 0) || orderId != 0L) {
            composite.encodeLongElement(desc, 0, orderId)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || productId != 0L) {
            composite.encodeLongElement(desc, 1, productId)
        }
        // A null title is not equal to "", so it is written as an explicit null; an empty title is
        // left out unless defaults are requested, and it decodes back to "".
        if (composite.shouldEncodeElementDefault(desc, 2) || title != "") {
            composite.encodeNullableSerializableElement(desc, 2, StringSerializer, title)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || expiredTime != 0L) {
            composite.encodeLongElement(desc, 3, expiredTime)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || errMsg != "") {
            composite.encodeNullableSerializableElement(desc, 4, StringSerializer, errMsg)
        }
        // Every element write has to come before endStructure closes the structure.
        composite.endStructure(desc)
    }
}
