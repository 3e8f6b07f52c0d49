// Uses the plugin-internal descriptor and primitive serializers of kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.order.entity

import com.pelnetec.talnenia.entity.user.OrderEntity.OrderDeductedProduct
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.DoubleSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts OrderDeductedProduct to and from four optional elements at indexes 0 to 3: productId
 * (Long), title and cover (String) and price (Double). No element is nullable, so title and cover
 * are read with decodeStringElement and hold a string whenever they were present. Each element's
 * index ties its descriptor entry, its serializer, its decode branch, its mask bit and its encode
 * call together.
 */
object OrderDeductedProductSerializer : GeneratedSerializer<OrderDeductedProduct> {
    /**
     * The count 4 has to equal the number of addElement calls. Because each element is optional,
     * input missing any of them still decodes and gets the default in deserialize.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.user.OrderEntity.OrderDeductedProduct", this, 4).also {
        val productIdOptional = true
        it.addElement("productId", productIdOptional)
        val titleOptional = true
        it.addElement("title", titleOptional)
        val coverOptional = true
        it.addElement("cover", coverOptional)
        val priceOptional = true
        it.addElement("price", priceOptional)
    }

    /**
     * The entries follow descriptor order (Long, String, String, Double), and none is wrapped with
     * nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            LongSerializer,
            StringSerializer,
            StringSerializer,
            DoubleSerializer)
    }

    override fun deserialize(decoder: Decoder): OrderDeductedProduct {
        // The locals are declared in a different order from the elements, which is harmless
        // because each when branch ties a local to its index. mask bit n marks that index n was
        // read.
        var productId = 0L
        var title = null as String?
        var price = 0.0
        var cover = null as String?
        var mask = 0
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        loop@ while (true) {
            // -1 ends the loop, and any index above 3 throws UnknownFieldException.
            val index = composite.decodeElementIndex(desc)
            when (index) {
                -1 -> break@loop
                0 -> {
                    val decoded = composite.decodeLongElement(desc, 0)
                    productId = decoded
                    mask = mask or 0b1
                }
                1 -> {
                    val decoded = composite.decodeStringElement(desc, 1)
                    title = decoded
                    mask = mask or 0b10
                }
                2 -> {
                    val decoded = composite.decodeStringElement(desc, 2)
                    cover = decoded
                    mask = mask or 0b100
                }
                3 -> {
                    val decoded = composite.decodeDoubleElement(desc, 3)
                    price = decoded
                    mask = mask or 0b1000
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(desc)
        // Example: input holding only productId 3 and price 9.5 gives mask 0b1001. title and cover
        // become "", and productId and price take the decoded values.
        val entity = OrderDeductedProduct()
        if (mask and 0b1 == 0) {
            entity.productId = 0L
        } else {
            val value = productId
            entity.productId = value
        }
        if (mask and 0b10 == 0) {
            entity.title = ""
        } else {
            // The non-null assertion holds because bit 1 is set only after decodeStringElement has
            // stored a string in title; the same holds for cover and bit 2.
            val value = title!!
            entity.title = value
        }
        if (mask and 0b100 == 0) {
            entity.cover = ""
        } else {
            val value = cover!!
            entity.cover = value
        }
        if (mask and 0b1000 == 0) {
            entity.price = 0.0
        } else {
            val value = price
            entity.price = value
        }
        return entity
    }

    /**
     * An element is written only when the format requests defaults or when its value differs from
     * the one deserialize fills in for a missing element (0L, "", "" and 0.0). For example, a
     * product with an empty cover leaves cover out and decodes back with cover "".
     */
    override fun serialize(encoder: Encoder, value: OrderDeductedProduct) {
        val price = value.price
        val cover = value.cover
        val title = value.title
        val productId = value.productId
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        if (composite.shouldEncodeElementDefault(desc, 0) || productId != 0L) {
            composite.encodeLongElement(desc, 0, productId)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || title != "") {
            composite.encodeStringElement(desc, 1, title)
        }
        if (composite.shouldEncodeElementDefault(desc, 2) || cover != "") {
            composite.encodeStringElement(desc, 2, cover)
        }
        // A price whose compareTo against 0.0 is zero is left out unless defaults are requested,
        // and deserialize restores it as 0.0.
        if (composite.shouldEncodeElementDefault(desc, 3) || price.compareTo(0.0) != 0) {
            composite.encodeDoubleElement(desc, 3, price)
        }
        // All element writes must come before endStructure closes the structure opened by
        // beginStructure.
        composite.endStructure(desc)
    }
}
