// Uses the plugin-internal descriptor and primitive serializers of kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package app.order.entity

import com.google.android.gms.internal.play_billing.g0_2
import entity.store.serializers.OrderProductEntity
import entity.store.serializers.OrderProductEntitySerializer
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts OrderEntity to and from 21 optional elements, indexes 0 to 20, in the order they are
 * added to the descriptor. The index of each element ties together its descriptor entry, its
 * position in childSerializers, its decode branch, its mask bit (1 shl index) and its encode call.
 * Reordering any one of these without the others sends values to the wrong properties.
 */
object OrderEntitySerializer : GeneratedSerializer<OrderEntity> {
    /**
     * The count 21 has to equal the number of addElement calls. Because every element is optional,
     * input missing any of them still decodes, and deserialize fills in that element's default.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.user.OrderEntity", this, 21).also {
        val orderNameOptional = true
        it.addElement("orderName", orderNameOptional)
        val titlesOptional = true
        it.addElement("titles", titlesOptional)
        val totalAmountOptional = true
        it.addElement("totalAmount", totalAmountOptional)
        val couponAmountOptional = true
        it.addElement("couponAmount", couponAmountOptional)
        val originalPriceOptional = true
        it.addElement("originalPrice", originalPriceOptional)
        val deductedAmountOptional = true
        it.addElement("deductedAmount", deductedAmountOptional)
        val currencyOptional = true
        it.addElement("currency", currencyOptional)
        val lastUpdateTimeOptional = true
        it.addElement("lastUpdateTime", lastUpdateTimeOptional)
        val orderIdOptional = true
        it.addElement("orderId", orderIdOptional)
        val payMethodOptional = true
        it.addElement("payMethod", payMethodOptional)
        val payTimeOptional = true
        it.addElement("payTime", payTimeOptional)
        val statusOptional = true
        it.addElement("status", statusOptional)
        val typeOptional = true
        it.addElement("type", typeOptional)
        val userIdOptional = true
        it.addElement("userId", userIdOptional)
        val resourceIdsOptional = true
        it.addElement("resourceIds", resourceIdsOptional)
        val deductedProductsOptional = true
        it.addElement("deductedProducts", deductedProductsOptional)
        val productsOptional = true
        it.addElement("products", productsOptional)
        val giftCardVoOptional = true
        // giftCardVo is a single OrderProductEntity rather than a list, and both decode and encode
        // handle it with OrderProductEntitySerializer.
        it.addElement("giftCardVo", giftCardVoOptional)
        val activityAmountOptional = true
        it.addElement("activityAmount", activityAmountOptional)
        val giftCardAmountOptional = true
        it.addElement("giftCardAmount", giftCardAmountOptional)
        val walletBalanceOptional = true
        it.addElement("walletBalance", walletBalanceOptional)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Elements 1, 15 and 16 take their serializers from OrderEntity.lazySerializers at the
        // same positions, read through value. Every other entry is a primitive serializer.
        val serializers = OrderEntity.lazySerializers
        // Only elements 15, 16 and 17 are wrapped with nullable, matching their
        // decodeNullableSerializableElement branches. titles at index 1 is not wrapped and is
        // decoded with decodeSerializableElement.
        val deductedProductsSerializer = serializers[15].value
        val productsSerializer = serializers[16].value
        return arrayOf(
            StringSerializer,
            serializers[1].value,
            FloatSerializer,
            FloatSerializer,
            FloatSerializer,
            FloatSerializer,
            StringSerializer,
            LongSerializer,
            StringSerializer,
            StringSerializer,
            IntSerializer,
            IntSerializer,
            IntSerializer,
            StringSerializer,
            StringSerializer,
            deductedProductsSerializer.nullable,
            productsSerializer.nullable,
            OrderProductEntitySerializer.nullable,
            FloatSerializer,
            FloatSerializer,
            FloatSerializer)
    }

    override fun deserialize(decoder: Decoder): OrderEntity {
        // Each local holds one element's decoded value until the input ends. The String and List
        // locals start as null only as placeholders and are read only when their mask bit is set.
        var activityAmount = 0.0f
        var titles = null as List<*>?
        var totalAmount = 0f
        // mask has one bit per element, bit n for index n. With 21 elements the highest bit is 1
        // shl 20 = 1048576, which fits in an Int.
        var mask = 0
        // This is the same lazySerializers list used by childSerializers and serialize, so
        // elements 1, 15 and 16 are read and written with matching serializers.
        val serializers = OrderEntity.lazySerializers
        var couponAmount = 0.0f
        var originalPrice = 0f
        var deductedAmount = 0f
        var deductedProducts = null as List<*>?
        var giftCardAmount = 0f
        var orderName = null as String?
        var giftCardVo = null as OrderProductEntity?
        var currency = null as String?
        var payTime = 0
        var lastUpdateTime = 0L
        var orderId = null as String?
        var status = 0
        var payMethod = null as String?
        var type = 0
        var userId = null as String?
        var resourceIds = null as String?
        var products = null as List<*>?
        var walletBalance = 0f
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        while (true) {
            // decodeElementIndex returns the next element present, in input order. -1 means no
            // more elements and leads to building the entity, while any index above 20 throws
            // UnknownFieldException.
            val index = composite.decodeElementIndex(desc)
            when (index) {
                -1 -> {
                    // The structure is closed before the entity is built. Returning from this
                    // branch is the only way out of the loop other than an exception.
                    composite.endStructure(desc)
                    // Example: input holding only totalAmount 5.5, orderId "A1" and status 2 sets
                    // bits 2, 8 and 11, giving mask 0b100100000100 (2308). Those three values are
                    // copied in. Every other property gets its default: "" for strings, a new
                    // empty list for titles, 0 or 0.0f for numbers, and null for deductedProducts,
                    // products and giftCardVo.
                    val entity = OrderEntity()
                    if (mask and 0b1 == 0) {
                        entity.orderName = ""
                    } else {
                        // The non-null assertion holds because bit 0 is set only after
                        // decodeStringElement has stored a string. The same reasoning covers
                        // currency, orderId, payMethod, userId and resourceIds below.
                        val value = orderName!!
                        entity.orderName = value
                    }
                    if (mask and 0b10 == 0) {
                        // A missing titles gets a new empty ArrayList for each decoded entity, so
                        // decoded entities never share this default list.
                        entity.titles = arrayListOf()
                    } else {
                        // Bit 1 is set only after decodeSerializableElement has returned, and its
                        // result, cast to List<*>, is asserted non-null here.
                        val value = titles!!
                        entity.titles = value
                    }
                    if (mask and 0b100 == 0) {
                        entity.totalAmount = 0.0f
                    } else {
                        val value = totalAmount
                        entity.totalAmount = value
                    }
                    if (mask and 0b1000 == 0) {
                        entity.couponAmount = 0.0f
                    } else {
                        val value = couponAmount
                        entity.couponAmount = value
                    }
                    if (mask and 0b10000 == 0) {
                        entity.originalPrice = 0.0f
                    } else {
                        val value = originalPrice
                        entity.originalPrice = value
                    }
                    if (mask and 0b100000 == 0) {
                        entity.deductedAmount = 0.0f
                    } else {
                        val value = deductedAmount
                        entity.deductedAmount = value
                    }
                    if (mask and 0b1000000 == 0) {
                        entity.currency = ""
                    } else {
                        val value = currency!!
                        entity.currency = value
                    }
                    if (mask and 0b10000000 == 0) {
                        entity.lastUpdateTime = 0L
                    } else {
                        val value = lastUpdateTime
                        entity.lastUpdateTime = value
                    }
                    if (mask and 0b100000000 == 0) {
                        entity.orderId = ""
                    } else {
                        val value = orderId!!
                        entity.orderId = value
                    }
                    if (mask and 0b1000000000 == 0) {
                        entity.payMethod = ""
                    } else {
                        val value = payMethod!!
                        entity.payMethod = value
                    }
                    if (mask and 0b10000000000 == 0) {
                        entity.payTime = 0
                    } else {
                        val value = payTime
                        entity.payTime = value
                    }
                    if (mask and 0b100000000000 == 0) {
                        entity.status = 0
                    } else {
                        val value = status
                        entity.status = value
                    }
                    if (mask and 0b1000000000000 == 0) {
                        entity.type = 0
                    } else {
                        val value = type
                        entity.type = value
                    }
                    if (mask and 0b10000000000000 == 0) {
                        entity.userId = ""
                    } else {
                        val value = userId!!
                        entity.userId = value
                    }
                    if (mask and 0b100000000000000 == 0) {
                        entity.resourceIds = ""
                    } else {
                        val value = resourceIds!!
                        entity.resourceIds = value
                    }
                    if (mask and 0b1000000000000000 == 0) {
                        // Unlike titles, a missing deductedProducts, products or giftCardVo stays
                        // null. An explicit null in the input gives the same null, but with the
                        // bit set.
                        entity.deductedProducts = null
                    } else {
                        val value = deductedProducts
                        entity.deductedProducts = value
                    }
                    if (mask and 0b10000000000000000 == 0) {
                        entity.products = null
                    } else {
                        val value = products
                        entity.products = value
                    }
                    if (mask and 0b100000000000000000 == 0) {
                        entity.giftCardVo = null
                    } else {
                        val value = giftCardVo
                        entity.giftCardVo = value
                    }
                    if (mask and 0b1000000000000000000 == 0) {
                        entity.activityAmount = 0.0f
                    } else {
                        val value = activityAmount
                        entity.activityAmount = value
                    }
                    if (mask and 0b10000000000000000000 == 0) {
                        entity.giftCardAmount = 0.0f
                    } else {
                        val value = giftCardAmount
                        entity.giftCardAmount = value
                    }
                    if (mask and 0b100000000000000000000 == 0) {
                        entity.walletBalance = 0.0f
                    } else {
                        val value = walletBalance
                        entity.walletBalance = value
                    }
                    return entity
                }
                0 -> {
                    val decoded = composite.decodeStringElement(desc, 0)
                    orderName = decoded
                    mask = mask or 0b1
                }
                1 -> {
                    // The current titles value is passed as the previous value, which a format
                    // that merges repeated elements can combine with the new one; the result is
                    // cast to List<*>.
                    val decoded = composite.decodeSerializableElement(desc, 1, serializers[1].value, titles)
                    titles = decoded as List<*>?
                    mask = mask or 0b10
                }
                2 -> {
                    val decoded = composite.decodeFloatElement(desc, 2)
                    totalAmount = decoded
                    mask = mask or 0b100
                }
                3 -> {
                    val decoded = composite.decodeFloatElement(desc, 3)
                    couponAmount = decoded
                    mask = mask or 0b1000
                }
                4 -> {
                    val decoded = composite.decodeFloatElement(desc, 4)
                    originalPrice = decoded
                    mask = mask or 0b10000
                }
                5 -> {
                    val decoded = composite.decodeFloatElement(desc, 5)
                    deductedAmount = decoded
                    mask = mask or 0b100000
                }
                6 -> {
                    val decoded = composite.decodeStringElement(desc, 6)
                    currency = decoded
                    mask = mask or 0b1000000
                }
                7 -> {
                    // lastUpdateTime is the only Long element, while payTime, status and type are
                    // Int elements read with decodeIntElement.
                    val decoded = composite.decodeLongElement(desc, 7)
                    lastUpdateTime = decoded
                    mask = mask or 0b10000000
                }
                8 -> {
                    val decoded = composite.decodeStringElement(desc, 8)
                    orderId = decoded
                    mask = mask or 0b100000000
                }
                9 -> {
                    val decoded = composite.decodeStringElement(desc, 9)
                    payMethod = decoded
                    mask = mask or 0b1000000000
                }
                10 -> {
                    val decoded = composite.decodeIntElement(desc, 10)
                    payTime = decoded
                    mask = mask or 0b10000000000
                }
                11 -> {
                    val decoded = composite.decodeIntElement(desc, 11)
                    status = decoded
                    mask = mask or 0b100000000000
                }
                12 -> {
                    val decoded = composite.decodeIntElement(desc, 12)
                    type = decoded
                    mask = mask or 0b1000000000000
                }
                13 -> {
                    val decoded = composite.decodeStringElement(desc, 13)
                    userId = decoded
                    mask = mask or 0b10000000000000
                }
                14 -> {
                    val decoded = composite.decodeStringElement(desc, 14)
                    resourceIds = decoded
                    mask = mask or 0b100000000000000
                }
                15 -> {
                    // The nullable variant lets an explicit null be stored while still setting bit
                    // 15. The serializer comes from lazySerializers at the same position as in
                    // childSerializers.
                    val decoded = composite.decodeNullableSerializableElement(desc, 15, serializers[15].value, deductedProducts)
                    deductedProducts = decoded as List<*>?
                    mask = mask or 0b1000000000000000
                }
                16 -> {
                    val decoded = composite.decodeNullableSerializableElement(desc, 16, serializers[16].value, products)
                    products = decoded as List<*>?
                    mask = mask or 0b10000000000000000
                }
                17 -> {
                    // giftCardVo is decoded with OrderProductEntitySerializer directly rather than
                    // through lazySerializers, and the result is cast to OrderProductEntity?.
                    val decoded = composite.decodeNullableSerializableElement(desc, 17, OrderProductEntitySerializer, giftCardVo)
                    giftCardVo = decoded as OrderProductEntity?
                    mask = mask or 0b100000000000000000
                }
                18 -> {
                    val decoded = composite.decodeFloatElement(desc, 18)
                    activityAmount = decoded
                    mask = mask or 0b1000000000000000000
                }
                19 -> {
                    val decoded = composite.decodeFloatElement(desc, 19)
                    giftCardAmount = decoded
                    mask = mask or 0b10000000000000000000
                }
                20 -> {
                    val decoded = composite.decodeFloatElement(desc, 20)
                    walletBalance = decoded
                    // Bit 20 is the highest mask bit, 0b1 followed by twenty zeros, or 1048576.
                    mask = mask or 0b100000000000000000000
                }
                else -> throw UnknownFieldException(index)
            }
        }
    }

    /**
     * All 21 properties are read into locals before beginStructure, and the elements are then
     * written in index order. Each is written only when shouldEncodeElementDefault asks for
     * defaults or when its value differs from what deserialize fills in for a missing element. For
     * every element except titles, that means an omitted element decodes back to the same value.
     */
    override fun serialize(encoder: Encoder, value: OrderEntity) {
        val walletBalance = value.walletBalance
        val giftCardAmount = value.giftCardAmount
        val activityAmount = value.activityAmount
        val giftCardVo = value.giftCardVo
        val products = value.products
        val deductedProducts = value.deductedProducts
        val resourceIds = value.resourceIds
        val userId = value.userId
        val type = value.type
        val status = value.status
        val payTime = value.payTime
        val payMethod = value.payMethod
        val orderId = value.orderId
        val lastUpdateTime = value.lastUpdateTime
        val currency = value.currency
        val deductedAmount = value.deductedAmount
        val originalPrice = value.originalPrice
        val couponAmount = value.couponAmount
        val totalAmount = value.totalAmount
        val titles = value.titles
        val orderName = value.orderName
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // These are the same lazySerializers used in deserialize, so elements 1, 15 and 16 are
        // written with the serializers that will read them.
        val serializers = OrderEntity.lazySerializers
        if (composite.shouldEncodeElementDefault(desc, 0) || orderName != "") {
            composite.encodeStringElement(desc, 0, orderName)
        }
        // Unless defaults are requested, whether titles is written depends only on g0_2.C(titles):
        // the element is written when that call returns false.
        if (composite.shouldEncodeElementDefault(desc, 1) || !g0_2.C(titles)) {
            composite.encodeSerializableElement(desc, 1, serializers[1].value, titles)
        }
        // A nonzero result from 0.0f.compareTo(totalAmount) means the total differs from 0.0f. A
        // zero total is left out and decodes back as 0.0f, and the other Float elements below
        // follow the same pattern.
        if (composite.shouldEncodeElementDefault(desc, 2) || 0.0f.compareTo(totalAmount) != 0) {
            composite.encodeFloatElement(desc, 2, totalAmount)
        }
        if (composite.shouldEncodeElementDefault(desc, 3) || 0.0f.compareTo(couponAmount) != 0) {
            composite.encodeFloatElement(desc, 3, couponAmount)
        }
        if (composite.shouldEncodeElementDefault(desc, 4) || 0.0f.compareTo(originalPrice) != 0) {
            composite.encodeFloatElement(desc, 4, originalPrice)
        }
        if (composite.shouldEncodeElementDefault(desc, 5) || 0.0f.compareTo(deductedAmount) != 0) {
            composite.encodeFloatElement(desc, 5, deductedAmount)
        }
        if (composite.shouldEncodeElementDefault(desc, 6) || currency != "") {
            composite.encodeStringElement(desc, 6, currency)
        }
        // lastUpdateTime is compared with 0L, the value deserialize fills in when the element is
        // absent.
        if (composite.shouldEncodeElementDefault(desc, 7) || lastUpdateTime != 0L) {
            composite.encodeLongElement(desc, 7, lastUpdateTime)
        }
        if (composite.shouldEncodeElementDefault(desc, 8) || orderId != "") {
            composite.encodeStringElement(desc, 8, orderId)
        }
        if (composite.shouldEncodeElementDefault(desc, 9) || payMethod != "") {
            composite.encodeStringElement(desc, 9, payMethod)
        }
        // payTime, status and type are left out at 0 unless defaults are requested, and
        // deserialize restores 0 for each.
        if (composite.shouldEncodeElementDefault(desc, 10) || payTime != 0) {
            composite.encodeIntElement(desc, 10, payTime)
        }
        if (composite.shouldEncodeElementDefault(desc, 11) || status != 0) {
            composite.encodeIntElement(desc, 11, status)
        }
        if (composite.shouldEncodeElementDefault(desc, 12) || type != 0) {
            composite.encodeIntElement(desc, 12, type)
        }
        if (composite.shouldEncodeElementDefault(desc, 13) || userId != "") {
            composite.encodeStringElement(desc, 13, userId)
        }
        if (composite.shouldEncodeElementDefault(desc, 14) || resourceIds != "") {
            composite.encodeStringElement(desc, 14, resourceIds)
        }
        // Unless defaults are requested, deductedProducts, products and giftCardVo are written
        // only when non-null. A null is then left out, and deserialize restores null for the
        // missing element. When defaults are requested, a null goes through
        // encodeNullableSerializableElement as an explicit null.
        if (composite.shouldEncodeElementDefault(desc, 15) || deductedProducts != null) {
            composite.encodeNullableSerializableElement(desc, 15, serializers[15].value, deductedProducts)
        }
        if (composite.shouldEncodeElementDefault(desc, 16) || products != null) {
            composite.encodeNullableSerializableElement(desc, 16, serializers[16].value, products)
        }
        if (composite.shouldEncodeElementDefault(desc, 17) || giftCardVo != null) {
            composite.encodeNullableSerializableElement(desc, 17, OrderProductEntitySerializer, giftCardVo)
        }
        if (composite.shouldEncodeElementDefault(desc, 18) || 0.0f.compareTo(activityAmount) != 0) {
            composite.encodeFloatElement(desc, 18, activityAmount)
        }
        if (composite.shouldEncodeElementDefault(desc, 19) || 0.0f.compareTo(giftCardAmount) != 0) {
            composite.encodeFloatElement(desc, 19, giftCardAmount)
        }
        if (composite.shouldEncodeElementDefault(desc, 20) || 0.0f.compareTo(walletBalance) != 0) {
            composite.encodeFloatElement(desc, 20, walletBalance)
        }
        // Every element write has to come before endStructure closes the structure opened by
        // beginStructure.
        composite.endStructure(desc)
    }
}
