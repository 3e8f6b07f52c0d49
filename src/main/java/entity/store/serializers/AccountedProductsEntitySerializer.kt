package entity.store.serializers

import kotlinx.serialization.builtins.nullable

/**
 * Maps ProductInfo to 17 indexed elements. The element index, not the variable name, decides which
 * ProductInfo field each value reaches.
 */
object AccountedProductsEntitySerializer : kotlinx.serialization.internal.GeneratedSerializer<ProductInfo> {
    // Every element is optional and falls back to the entity's default when absent.
    override val descriptor: kotlinx.serialization.descriptors.SerialDescriptor = px.e1_2("com.pelnetec.talnenia.entity.store.AccountedProductsEntity", this, 17).apply {
        k("parentProductId", true)
        k("productId", true)
        k("productType", true)
        k("resourceId", true)
        k("title", true)
        k("cover", true)
        k("price", true)
        k("priceCNY", true)
        k("originalPrice", true)
        k("discount", true)
        k("currency", true)
        k("purchased", true)
        k("activityAmount", true)
        k("couponAmount", true)
        k("activity", true)
        k("coupons", true)
        k("subProducts", true)
    }
    /**
     * Entry i is the serializer for element i; indices 15 and 16 take their serializers from
     * ProductInfo.childSerializers, as deserialize and serialize do.
     */
    override fun childSerializers(): Array<kotlinx.serialization.KSerializer<*>> = arrayOf(px.r0_2.a, px.r0_2.a, px.m0_2.a, px.r1_2.a, px.r1_2.a, px.r1_2.a, px.d0_2.a, px.d0_2.a, px.d0_2.a, px.d0_2.a, px.r1_2.a, px.m0_2.a, px.d0_2.a, px.d0_2.a, ActivityEntitySerializer.nullable, ProductInfo.childSerializers[15].value as kotlinx.serialization.KSerializer<*>, ProductInfo.childSerializers[16].value as kotlinx.serialization.KSerializer<*>)
    override fun deserialize(decoder: ox.c_2): ProductInfo {
        val input = decoder.b(descriptor)
        val lazySerializers = ProductInfo.childSerializers
        var isRead = true
        // Bit i marks element i as read, from 0x1 for index 0 up to 0x10000 for index 16.
        var bits01 = 0
        var id = 0L
        var duration = 0L
        var chapterCount = 0
        var title = ""
        var author = ""
        var narrator = ""
        var rating = 0.0f
        var ratingCount = 0.0f
        var price = 0.0f
        var originalPrice = 0.0f
        var language = ""
        var format = 0
        var width = 0.0f
        var height = 0.0f
        var cover: Cover? = null
        var tags: ArrayList<String>? = null
        var urls: ArrayList<String>? = null
        // Reads elements in whatever order the decoder yields them until it returns -1; a repeated
        // index keeps the last value, and any index outside 0..16 throws.
        while (isRead) {
            val readIndex = input.D(descriptor)
            when (readIndex) {
                -1 -> isRead = false
                0 -> {
                    id = input.h(descriptor, 0)
                    bits01 = bits01 or 0x1
                }
                1 -> {
                    duration = input.h(descriptor, 1)
                    bits01 = bits01 or 0x2
                }
                2 -> {
                    chapterCount = input.k(descriptor, 2)
                    bits01 = bits01 or 0x4
                }
                3 -> {
                    title = input.p(descriptor, 3)
                    bits01 = bits01 or 0x8
                }
                4 -> {
                    author = input.p(descriptor, 4)
                    bits01 = bits01 or 0x10
                }
                5 -> {
                    narrator = input.p(descriptor, 5)
                    bits01 = bits01 or 0x20
                }
                6 -> {
                    rating = input.A(descriptor, 6)
                    bits01 = bits01 or 0x40
                }
                7 -> {
                    ratingCount = input.A(descriptor, 7)
                    bits01 = bits01 or 0x80
                }
                8 -> {
                    price = input.A(descriptor, 8)
                    bits01 = bits01 or 0x100
                }
                9 -> {
                    originalPrice = input.A(descriptor, 9)
                    bits01 = bits01 or 0x200
                }
                10 -> {
                    language = input.p(descriptor, 10)
                    bits01 = bits01 or 0x400
                }
                11 -> {
                    format = input.k(descriptor, 11)
                    bits01 = bits01 or 0x800
                }
                12 -> {
                    width = input.A(descriptor, 12)
                    bits01 = bits01 or 0x1000
                }
                13 -> {
                    height = input.A(descriptor, 13)
                    bits01 = bits01 or 0x2000
                }
                14 -> {
                    cover = input.t(descriptor, 14, ActivityEntitySerializer, cover) as Cover?
                    bits01 = bits01 or 0x4000
                }
                15 -> {
                    tags = input.u(descriptor, 15, lazySerializers[15].value as kotlinx.serialization.DeserializationStrategy<ArrayList<String>>, tags) as ArrayList<String>?
                    bits01 = bits01 or 0x8000
                }
                16 -> {
                    urls = input.u(descriptor, 16, lazySerializers[16].value as kotlinx.serialization.DeserializationStrategy<ArrayList<String>>, urls) as ArrayList<String>?
                    bits01 = bits01 or 0x10000
                }
                else -> throw lx.m(readIndex)
            }
        }
        // Ends the structure only after the loop has consumed every element.
        input.d(descriptor)
        // Each field takes the decoded value only if its bit is set; otherwise it gets the default
        // shown.
        return ProductInfo().also {
            it.id = if (bits01 and 0x1 == 0) 0L else id
            it.duration = if (bits01 and 0x2 == 0) 0L else duration
            it.chapterCount = if (bits01 and 0x4 == 0) 0 else chapterCount
            it.title = if (bits01 and 0x8 == 0) "" else title
            it.author = if (bits01 and 0x10 == 0) "" else author
            it.narrator = if (bits01 and 0x20 == 0) "" else narrator
            it.rating = if (bits01 and 0x40 == 0) 0.0f else rating
            it.ratingCount = if (bits01 and 0x80 == 0) 0.0f else ratingCount
            it.price = if (bits01 and 0x100 == 0) 0.0f else price
            it.discount = if (bits01 and 0x200 == 0) 0.0f else originalPrice
            it.language = if (bits01 and 0x400 == 0) "" else language
            it.format = if (bits01 and 0x800 == 0) 0 else format
            it.width = if (bits01 and 0x1000 == 0) 0.0f else width
            it.height = if (bits01 and 0x2000 == 0) 0.0f else height
            // An absent cover stays null, while absent lists become empty lists.
            it.cover = if (bits01 and 0x4000 == 0) null else cover
            // A fresh ArrayList is created per instance, so decoded objects never share a default
            // list.
            it.tags = if (bits01 and 0x8000 == 0) ArrayList() else tags
            it.reviews = if (bits01 and 0x10000 == 0) ArrayList() else urls
        }
    }

    override fun serialize(encoder: ox.d_2, value: ProductInfo) {
        val output = encoder.b(descriptor)
        val lazySerializers = ProductInfo.childSerializers
        // A field is written when the format asks for defaults or it differs from its default.
        output.run {
            // A field is skipped only when it equals its default and u(descriptor) is false.
            if (u(descriptor) || value.id != 0L) g(descriptor, 0, value.id)
            if (u(descriptor) || value.duration != 0L) g(descriptor, 1, value.duration)
            if (u(descriptor) || value.chapterCount != 0) z(2, value.chapterCount, descriptor)
            if (u(descriptor) || value.title != "") w(descriptor, 3, value.title)
            if (u(descriptor) || value.author != "") w(descriptor, 4, value.author)
            if (u(descriptor) || value.narrator != "") w(descriptor, 5, value.narrator)
            // compareTo treats -0.0f as different from 0.0f, so -0.0f is still written.
            if (u(descriptor) || value.rating.compareTo(0.0f) != 0) x(descriptor, 6, value.rating)
            if (u(descriptor) || value.ratingCount.compareTo(0.0f) != 0) x(descriptor, 7, value.ratingCount)
            if (u(descriptor) || value.price.compareTo(0.0f) != 0) x(descriptor, 8, value.price)
            if (u(descriptor) || value.discount.compareTo(0.0f) != 0) x(descriptor, 9, value.discount)
            if (u(descriptor) || value.language != "") w(descriptor, 10, value.language)
            if (u(descriptor) || value.format != 0) z(11, value.format, descriptor)
            if (u(descriptor) || value.width.compareTo(0.0f) != 0) x(descriptor, 12, value.width)
            if (u(descriptor) || value.height.compareTo(0.0f) != 0) x(descriptor, 13, value.height)
            // The cover is omitted only when null.
            if (u(descriptor) || value.cover != null) B(descriptor, 14, ActivityEntitySerializer, value.cover)
            // The lists are gated by g0_2.C on the list instead of a null check, and u(descriptor)
            // still forces them out.
            if (u(descriptor) || !com.google.android.gms.internal.play_billing.g0_2.C(value.tags)) e(descriptor, 15, lazySerializers[15].value as kotlinx.serialization.KSerializer<ArrayList<String>>, value.tags)
            if (u(descriptor) || !com.google.android.gms.internal.play_billing.g0_2.C(value.reviews)) e(descriptor, 16, lazySerializers[16].value as kotlinx.serialization.KSerializer<ArrayList<String>>, value.reviews)
        }
        // Closes the structure after the last element write.
        output.d(descriptor)
    }
}
