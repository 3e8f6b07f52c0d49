/*
 * Converts OrderProductEntity to and from the kotlinx.serialization structured form as 18 indexed
 * elements. The names listed for the descriptor line up with the indexes used by childSerializers,
 * by the when branches in deserialize and by the calls in serialize, so a field added or moved
 * must be changed in all four places. deserialize keeps each element in a typed local, sets a
 * matching bit, then fills a new OrderProductEntity and gives unseen fields their defaults.
 * serialize writes each property at its index unless it equals that default and u(descriptor) is
 * false.
 */
package entity.store.serializers

import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.KSerializer

object OrderProductEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<OrderProductEntity> {
    // Every element is optional and falls back to the entity's default when absent.
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = px.e1_2("com.pelnetec.talnenia.entity.store.OrderProductEntity", this, 18).apply {
        // The position of each name matches the index used for that field below, from productId at
        // 0 through authors at 17. Index 11 is named count and reaches the count property through
        // the local purchasedCount.
        k("productId", true)
        k("giftCardId", true)
        k("title", true)
        k("price", true)
        k("originalPrice", true)
        k("priceCNY", true)
        k("discount", true)
        k("type", true)
        k("couponAmount", true)
        k("amount", true)
        k("activityAmount", true)
        k("count", true)
        k("currency", true)
        k("cover", true)
        k("description", true)
        k("publisherName", true)
        k("lastUpdateTime", true)
        k("authors", true)
    }
    /**
     * Eighteen entries, one per index. Only index 2 (title) and index 17 (authors) are wrapped
     * with nullable, matching the two nullable locals in deserialize. Index 17 is taken from
     * OrderProductEntity.childSerializers, unwrapped with .value and cast to KSerializer<Any>
     * before nullable is applied.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(px.r0_2.a, px.r0_2.a, px.r1_2.a.nullable, px.d0_2.a, px.d0_2.a, px.d0_2.a, px.d0_2.a, px.m0_2.a, px.d0_2.a, px.d0_2.a, px.d0_2.a, px.m0_2.a, px.r1_2.a, px.r1_2.a, px.r1_2.a, px.r1_2.a, px.r0_2.a, ((OrderProductEntity.childSerializers[17].value as kotlinx.serialization.KSerializer<*>) as KSerializer<Any>).nullable)
    /**
     * Loops on the index returned by input.D, storing each element in its local and setting bit 1
     * shl index. Example: input holding only indexes 9 and 11 leaves bits01 at 0x200 or 0x800 =
     * 0xA00, so amount and count get the values read and every other field gets its default.
     */
    override fun deserialize(decoder: ox.c_2): OrderProductEntity {
        val input = decoder.b(descriptor)
        val lazySerializers = OrderProductEntity.childSerializers
        var isRead = true
        // 18 elements need bits 0x1 through 0x20000.
        var bits01 = 0
        var productId = 0L
        var giftCardId = 0L
        var title: String? = null
        var price = 0.0f
        var originalPrice = 0.0f
        var priceCNY = 0.0f
        var discount = 0.0f
        var type = 0
        var couponAmount = 0.0f
        var amount = 0.0f
        var activityAmount = 0.0f
        var purchasedCount = 0
        var currency = ""
        var cover = ""
        var description = ""
        var publisherName = ""
        var lastUpdateTime = 0L
        var authors: ArrayList<String>? = null
        while (isRead) {
            val readIndex = input.D(descriptor)
            // -1 ends the loop. Any index outside 0..17 throws the result of lx.m(readIndex).
            when (readIndex) {
                -1 -> isRead = false
                0 -> {
                    productId = input.h(descriptor, 0)
                    bits01 = bits01 or 0x1
                }
                1 -> {
                    giftCardId = input.h(descriptor, 1)
                    bits01 = bits01 or 0x2
                }
                2 -> {
                    title = input.t(descriptor, 2, px.r1_2.a, title) as String?
                    bits01 = bits01 or 0x4
                }
                3 -> {
                    price = input.A(descriptor, 3)
                    bits01 = bits01 or 0x8
                }
                4 -> {
                    originalPrice = input.A(descriptor, 4)
                    bits01 = bits01 or 0x10
                }
                5 -> {
                    priceCNY = input.A(descriptor, 5)
                    bits01 = bits01 or 0x20
                }
                6 -> {
                    discount = input.A(descriptor, 6)
                    bits01 = bits01 or 0x40
                }
                7 -> {
                    type = input.k(descriptor, 7)
                    bits01 = bits01 or 0x80
                }
                8 -> {
                    couponAmount = input.A(descriptor, 8)
                    bits01 = bits01 or 0x100
                }
                9 -> {
                    amount = input.A(descriptor, 9)
                    bits01 = bits01 or 0x200
                }
                10 -> {
                    activityAmount = input.A(descriptor, 10)
                    bits01 = bits01 or 0x400
                }
                11 -> {
                    // Index 11 is read into purchasedCount and later stored in count, and
                    // serialize reads count back at the same index.
                    purchasedCount = input.k(descriptor, 11)
                    bits01 = bits01 or 0x800
                }
                12 -> {
                    currency = input.p(descriptor, 12)
                    bits01 = bits01 or 0x1000
                }
                13 -> {
                    cover = input.p(descriptor, 13)
                    bits01 = bits01 or 0x2000
                }
                14 -> {
                    description = input.p(descriptor, 14)
                    bits01 = bits01 or 0x4000
                }
                15 -> {
                    publisherName = input.p(descriptor, 15)
                    bits01 = bits01 or 0x8000
                }
                16 -> {
                    lastUpdateTime = input.h(descriptor, 16)
                    bits01 = bits01 or 0x10000
                }
                17 -> {
                    authors = input.t(descriptor, 17, lazySerializers[17].value as kotlinx.serialization.DeserializationStrategy<ArrayList<String>>, authors) as ArrayList<String>?
                    bits01 = bits01 or 0x20000
                }
                else -> throw lx.m(readIndex)
            }
        }
        input.d(descriptor)
        return OrderProductEntity().also {
            it.productId = if (bits01 and 0x1 == 0) 0L else productId
            it.giftCardId = if (bits01 and 0x2 == 0) 0L else giftCardId
            // If index 2 was seen, whatever t returned is kept, null included. If it was unseen,
            // the empty string is used, so title is the one string property that can end up null.
            it.title = if (bits01 and 0x4 == 0) "" else title
            it.price = if (bits01 and 0x8 == 0) 0.0f else price
            it.originalPrice = if (bits01 and 0x10 == 0) 0.0f else originalPrice
            it.priceCNY = if (bits01 and 0x20 == 0) 0.0f else priceCNY
            it.discount = if (bits01 and 0x40 == 0) 0.0f else discount
            it.type = if (bits01 and 0x80 == 0) 0 else type
            it.couponAmount = if (bits01 and 0x100 == 0) 0.0f else couponAmount
            it.amount = if (bits01 and 0x200 == 0) 0.0f else amount
            it.activityAmount = if (bits01 and 0x400 == 0) 0.0f else activityAmount
            it.count = if (bits01 and 0x800 == 0) 0 else purchasedCount
            it.currency = if (bits01 and 0x1000 == 0) "" else currency
            it.cover = if (bits01 and 0x2000 == 0) "" else cover
            it.description = if (bits01 and 0x4000 == 0) "" else description
            it.publisherName = if (bits01 and 0x8000 == 0) "" else publisherName
            it.lastUpdateTime = if (bits01 and 0x10000 == 0) 0L else lastUpdateTime
            // Absent authors stay null, unlike the list fields in the ProductInfo serializer,
            // which fall back to empty lists.
            it.authors = if (bits01 and 0x20000 == 0) null else authors
        }
    }
    /**
     * Walks the indexes in order, each guarded by u(descriptor) or by a comparison with the
     * default that deserialize assigns. u is given only the descriptor, with no element index, for
     * every field.
     */
    override fun serialize(encoder: ox.d_2, value: OrderProductEntity) {
        val output = encoder.b(descriptor)
        val lazySerializers = OrderProductEntity.childSerializers
        // A field is written when the format asks for defaults or it differs from its default.
        output.run {
            if (u(descriptor) || value.productId != 0L) g(descriptor, 0, value.productId)
            if (u(descriptor) || value.giftCardId != 0L) g(descriptor, 1, value.giftCardId)
            // A null title differs from "" and so passes this check, while "" itself is left out
            // unless u(descriptor) is true.
            if (u(descriptor) || value.title != "") B(descriptor, 2, px.r1_2.a, value.title)
            if (u(descriptor) || value.price.compareTo(0.0f) != 0) x(descriptor, 3, value.price)
            if (u(descriptor) || value.originalPrice.compareTo(0.0f) != 0) x(descriptor, 4, value.originalPrice)
            if (u(descriptor) || value.priceCNY.compareTo(0.0f) != 0) x(descriptor, 5, value.priceCNY)
            if (u(descriptor) || value.discount.compareTo(0.0f) != 0) x(descriptor, 6, value.discount)
            // z takes the index first, then the value, then the descriptor, unlike g, x and w,
            // which take the descriptor first.
            if (u(descriptor) || value.type != 0) z(7, value.type, descriptor)
            if (u(descriptor) || value.couponAmount.compareTo(0.0f) != 0) x(descriptor, 8, value.couponAmount)
            if (u(descriptor) || value.amount.compareTo(0.0f) != 0) x(descriptor, 9, value.amount)
            if (u(descriptor) || value.activityAmount.compareTo(0.0f) != 0) x(descriptor, 10, value.activityAmount)
            if (u(descriptor) || value.count != 0) z(11, value.count, descriptor)
            if (u(descriptor) || value.currency != "") w(descriptor, 12, value.currency)
            if (u(descriptor) || value.cover != "") w(descriptor, 13, value.cover)
            if (u(descriptor) || value.description != "") w(descriptor, 14, value.description)
            if (u(descriptor) || value.publisherName != "") w(descriptor, 15, value.publisherName)
            if (u(descriptor) || value.lastUpdateTime != 0L) g(descriptor, 16, value.lastUpdateTime)
            // authors is left out only when null, so an empty list is still written.
            if (u(descriptor) || value.authors != null) B(descriptor, 17, lazySerializers[17].value as kotlinx.serialization.KSerializer<ArrayList<String>>, value.authors)
        }
        output.d(descriptor)
    }
}
