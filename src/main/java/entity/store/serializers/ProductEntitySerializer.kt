/*
 * Maps a product entity to and from a serialized form with 29 elements: ids, trial settings,
 * numeric settings and counts, prices, text fields and related lists. The order of names in the
 * descriptor assigns indices 0 to 28, and childSerializers, deserialize and serialize all depend
 * on that numbering. Decoding records each index that arrives as one bit of a mask, then builds a
 * ProductEntity and gives every unseen element a default. Encoding writes an element when
 * u(descriptor) is true, and otherwise only when its value differs from the default decoding would
 * supply, so omitted elements come back unchanged after a round trip.
 */
package entity.store.serializers

import app.serialization.b_2
import app.serialization.m
import kotlinx.serialization.descriptors.SerialDescriptor as g_2
import app.serial.c_2
import app.serial.d_2
import px.d0_2
import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import px.e1_2
import px.m0_2
import px.r0_2
import px.r1_2
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.KSerializer

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST")
object ProductEntitySerializer : e0_2<ProductEntity> {
    /**
     * Each index is the name's position in this list, so productId is 0 and priceDOs is 28.
     * Inserting a name shifts every later index and every mask bit that depends on it.
     */
    override val descriptor: g_2 =
        e1_2("com.pelnetec.talnenia.entity.store.ProductEntity", this, 29).apply {
            k("productId", true)
            k("productType", true)
            k("language", true)
            k("resourceId", true)
            k("trialResourceId", true)
            k("trialPercent", true)
            k("trialAvailable", true)
            k("trialToc", true)
            k("allowTranslation", true)
            k("allowTts", true)
            k("purchased", true)
            k("status", true)
            k("purchaseSeparately", true)
            k("bookCount", true)
            k("title", true)
            k("price", true)
            k("originalPrice", true)
            k("priceCNY", true)
            k("discount", true)
            k("currency", true)
            k("cover", true)
            k("description", true)
            k("lastUpdateTime", true)
            k("authors", true)
            k("publisher", true)
            k("translators", true)
            k("categories", true)
            k("activities", true)
            k("priceDOs", true)
        }

    /**
     * Entry i serves element i. Only the entries at 14 and 23 to 28 are wrapped with nullable, and
     * those are exactly the elements deserialize reads with t and serialize writes with B. The
     * non-null list at 7 goes through u and e instead.
     */
    override fun childSerializers(): Array<b_2<*>> {
        // cp is indexed by element number, so cp[7] belongs to trialToc and cp[23] to authors. In
        // this file only slots 7, 23 and 25 to 28 are read.
        val cp = ProductEntity.serializers
        return arrayOf(
            r0_2.a,
            m0_2.a,
            r1_2.a,
            r1_2.a,
            r1_2.a,
            m0_2.a,
            px.g_2.a,
            cp[7].value,
            m0_2.a,
            m0_2.a,
            m0_2.a,
            m0_2.a,
            m0_2.a,
            m0_2.a,
            r1_2.a.nullable,
            d0_2.a,
            d0_2.a,
            d0_2.a,
            d0_2.a,
            r1_2.a,
            r1_2.a,
            r1_2.a,
            r0_2.a,
            ((cp[23].value as b_2<*>) as KSerializer<Any>).nullable,
            AuthorEntitySerializer.nullable,
            ((cp[25].value as b_2<*>) as KSerializer<Any>).nullable,
            ((cp[26].value as b_2<*>) as KSerializer<Any>).nullable,
            ((cp[27].value as b_2<*>) as KSerializer<Any>).nullable,
            ((cp[28].value as b_2<*>) as KSerializer<Any>).nullable
        )
    }

    /**
     * Reads elements in whatever order the input yields indices, stopping when D returns -1, then
     * builds the entity. For distinct indices the result depends on which ones appeared, not on
     * their order.
     */
    override fun deserialize(input: c_2): ProductEntity {
        val descriptor = descriptor
        val cp = ProductEntity.serializers
        // The value returned by b replaces input for every element read, and d is called on that
        // same object after the loop.
        val input = input.b(descriptor)
        // These starting values are only placeholders, because the final field values come from
        // the mask checks after the loop. For example, allowTranslation starts at 0 here but
        // becomes 1 when its element is absent.
        var productId: Long = 0
        var productType = 0
        var language = ""
        var resourceId = ""
        var trialResourceId = ""
        var trialPercent = 0
        var trialAvailable = false
        // trialToc and the later lists are held as ArrayList<Any?> through unchecked casts, so
        // their element types depend on the cp serializers and are not checked here.
        var trialToc: ArrayList<Any?>? = null
        var allowTranslation = 0
        var allowTts = 0
        var purchased = 0
        var status = 0
        var purchaseSeparately = 0
        var bookCount = 0
        var title: String? = null
        var price = 0f
        var originalPrice = 0f
        var priceCNY = 0f
        var discount = 0f
        var currency = ""
        var cover = ""
        var description = ""
        var lastUpdateTime: Long = 0
        var authors: ArrayList<Any?>? = null
        var publisher: ObjectHolder? = null
        var translators: ArrayList<Any?>? = null
        var categories: ArrayList<Any?>? = null
        var activities: ArrayList<Any?>? = null
        var priceDOs: ArrayList<Any?>? = null
        // Index i sets bit 1 shl i: index 13 sets 0x2000 and index 28 sets 0x10000000. All 29
        // elements therefore fit in one Int below its sign bit.
        var bitMask0 = 0
        var first = true
        while (first) {
            // Any index outside 0 to 28 throws m with that index, so an unexpected element stops
            // decoding instead of being skipped. For a scalar element, a repeated index overwrites
            // the earlier value.
            when (val i = input.D(descriptor)) {
                -1 -> first = false
                0 -> {
                    productId = input.h(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    productType = input.k(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    language = input.p(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    resourceId = input.p(descriptor, 3)
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    trialResourceId = input.p(descriptor, 4)
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    trialPercent = input.k(descriptor, 5)
                    bitMask0 = bitMask0 or 0x20
                }
                6 -> {
                    trialAvailable = input.v(descriptor, 6)
                    bitMask0 = bitMask0 or 0x40
                }
                7 -> {
                    trialToc = input.u(descriptor, 7, cp[7].value, trialToc) as ArrayList<Any?>?
                    bitMask0 = bitMask0 or 0x80
                }
                8 -> {
                    allowTranslation = input.k(descriptor, 8)
                    bitMask0 = bitMask0 or 0x100
                }
                9 -> {
                    allowTts = input.k(descriptor, 9)
                    bitMask0 = bitMask0 or 0x200
                }
                10 -> {
                    purchased = input.k(descriptor, 10)
                    bitMask0 = bitMask0 or 0x400
                }
                11 -> {
                    status = input.k(descriptor, 11)
                    bitMask0 = bitMask0 or 0x800
                }
                12 -> {
                    purchaseSeparately = input.k(descriptor, 12)
                    bitMask0 = bitMask0 or 0x1000
                }
                13 -> {
                    bookCount = input.k(descriptor, 13)
                    bitMask0 = bitMask0 or 0x2000
                }
                14 -> {
                    // title is nullable at this stage, so a decoded null stays null and is not
                    // replaced by the empty-string default.
                    title = input.t(descriptor, 14, r1_2.a, title) as String?
                    bitMask0 = bitMask0 or 0x4000
                }
                15 -> {
                    price = input.A(descriptor, 15)
                    bitMask0 = bitMask0 or 0x8000
                }
                16 -> {
                    originalPrice = input.A(descriptor, 16)
                    bitMask0 = bitMask0 or 0x10000
                }
                17 -> {
                    priceCNY = input.A(descriptor, 17)
                    bitMask0 = bitMask0 or 0x20000
                }
                18 -> {
                    discount = input.A(descriptor, 18)
                    bitMask0 = bitMask0 or 0x40000
                }
                19 -> {
                    currency = input.p(descriptor, 19)
                    bitMask0 = bitMask0 or 0x80000
                }
                20 -> {
                    cover = input.p(descriptor, 20)
                    bitMask0 = bitMask0 or 0x100000
                }
                21 -> {
                    description = input.p(descriptor, 21)
                    bitMask0 = bitMask0 or 0x200000
                }
                22 -> {
                    lastUpdateTime = input.h(descriptor, 22)
                    bitMask0 = bitMask0 or 0x400000
                }
                23 -> {
                    authors = input.t(descriptor, 23, cp[23].value, authors) as ArrayList<Any?>?
                    bitMask0 = bitMask0 or 0x800000
                }
                24 -> {
                    // Element 24 uses AuthorEntitySerializer directly rather than a cp slot. The
                    // same object also appears in childSerializers and serialize, so changing it
                    // means changing all three places.
                    publisher = input.t(descriptor, 24, AuthorEntitySerializer, publisher)
                    bitMask0 = bitMask0 or 0x1000000
                }
                25 -> {
                    translators = input.t(descriptor, 25, cp[25].value, translators) as ArrayList<Any?>?
                    bitMask0 = bitMask0 or 0x2000000
                }
                26 -> {
                    categories = input.t(descriptor, 26, cp[26].value, categories) as ArrayList<Any?>?
                    bitMask0 = bitMask0 or 0x4000000
                }
                27 -> {
                    activities = input.t(descriptor, 27, cp[27].value, activities) as ArrayList<Any?>?
                    bitMask0 = bitMask0 or 0x8000000
                }
                28 -> {
                    priceDOs = input.t(descriptor, 28, cp[28].value, priceDOs) as ArrayList<Any?>?
                    bitMask0 = bitMask0 or 0x10000000
                }
                else -> throw m(i)
            }
        }
        input.d(descriptor)
        // Defaults are set per field: numbers get 0, strings and title get the empty string,
        // trialToc gets a new empty ArrayList, and publisher and the later lists get null. The
        // exceptions are allowTranslation and allowTts, which get 1.
        val result = ProductEntity()
        result.productId = if (bitMask0 and 0x1 == 0) 0L else productId
        result.productType = if (bitMask0 and 0x2 == 0) 0 else productType
        result.language = if (bitMask0 and 0x4 == 0) "" else language
        result.resourceId = if (bitMask0 and 0x8 == 0) "" else resourceId
        result.trialResourceId = if (bitMask0 and 0x10 == 0) "" else trialResourceId
        result.trialPercent = if (bitMask0 and 0x20 == 0) 0 else trialPercent
        result.trialAvailable = if (bitMask0 and 0x40 == 0) false else trialAvailable
        result.trialToc = if (bitMask0 and 0x80 == 0) ArrayList() else trialToc!!
        // Example: input without element 8 leaves bit 0x100 clear, so allowTranslation becomes 1.
        // This matches serialize, which omits that element exactly when the value is 1.
        result.allowTranslation = if (bitMask0 and 0x100 == 0) 1 else allowTranslation
        result.allowTts = if (bitMask0 and 0x200 == 0) 1 else allowTts
        result.purchased = if (bitMask0 and 0x400 == 0) 0 else purchased
        result.status = if (bitMask0 and 0x800 == 0) 0 else status
        result.purchaseSeparately = if (bitMask0 and 0x1000 == 0) 0 else purchaseSeparately
        result.bookCount = if (bitMask0 and 0x2000 == 0) 0 else bookCount
        result.title = if (bitMask0 and 0x4000 == 0) "" else title
        result.price = if (bitMask0 and 0x8000 == 0) 0.0f else price
        result.originalPrice = if (bitMask0 and 0x10000 == 0) 0.0f else originalPrice
        result.priceCNY = if (bitMask0 and 0x20000 == 0) 0.0f else priceCNY
        result.discount = if (bitMask0 and 0x40000 == 0) 0.0f else discount
        result.currency = if (bitMask0 and 0x80000 == 0) "" else currency
        result.cover = if (bitMask0 and 0x100000 == 0) "" else cover
        result.description = if (bitMask0 and 0x200000 == 0) "" else description
        result.lastUpdateTime = if (bitMask0 and 0x400000 == 0) 0 else lastUpdateTime
        // When absent, the lists from index 23 on stay null, unlike trialToc, which becomes an
        // empty ArrayList.
        result.authors = if (bitMask0 and 0x800000 == 0) null else authors
        result.publisher = if (bitMask0 and 0x1000000 == 0) null else publisher
        result.translators = if (bitMask0 and 0x2000000 == 0) null else translators
        result.categories = if (bitMask0 and 0x4000000 == 0) null else categories
        result.activities = if (bitMask0 and 0x8000000 == 0) null else activities
        result.priceDOs = if (bitMask0 and 0x10000000 == 0) null else priceDOs
        return result
    }

    /**
     * Writes elements in index order 0 to 28 between b and d. Each when block either writes its
     * element once or writes nothing, because only the first matching branch runs.
     */
    override fun serialize(output: d_2, value: ProductEntity) {
        val descriptor = descriptor
        val cp = ProductEntity.serializers
        val output = output.b(descriptor)
        when {
            output.u(descriptor) -> output.g(descriptor, 0, value.productId)
            value.productId != 0L -> output.g(descriptor, 0, value.productId)
        }
        when {
            // Int elements go through z, which takes the index and value before the descriptor,
            // unlike the other write calls in this method.
            output.u(descriptor) -> output.z(1, value.productType, descriptor)
            value.productType != 0 -> output.z(1, value.productType, descriptor)
        }
        when {
            output.u(descriptor) -> output.w(descriptor, 2, value.language)
            value.language != "" -> output.w(descriptor, 2, value.language)
        }
        when {
            output.u(descriptor) -> output.w(descriptor, 3, value.resourceId)
            value.resourceId != "" -> output.w(descriptor, 3, value.resourceId)
        }
        when {
            output.u(descriptor) ->
                output.w(descriptor, 4, value.trialResourceId)
            value.trialResourceId != "" ->
                output.w(descriptor, 4, value.trialResourceId)
        }
        when {
            output.u(descriptor) ->
                output.z(5, value.trialPercent, descriptor)
            value.trialPercent != 0 ->
                output.z(5, value.trialPercent, descriptor)
        }
        when {
            output.u(descriptor) ->
                output.m(descriptor, 6, value.trialAvailable)
            // When u(descriptor) is false, trialAvailable is written only if it is true, since an
            // absent element decodes to false.
            value.trialAvailable ->
                output.m(descriptor, 6, value.trialAvailable)
        }
        when {
            output.u(descriptor) ->
                output.e(descriptor, 7, cp[7].value, value.trialToc)
            // An empty trialToc equals a new empty ArrayList under List equality, so it is skipped
            // and decodes back as an empty ArrayList.
            value.trialToc != ArrayList<Nothing?>() ->
                output.e(descriptor, 7, cp[7].value, value.trialToc)
        }
        when {
            output.u(descriptor) ->
                output.z(8, value.allowTranslation, descriptor)
            // allowTranslation and allowTts are skipped at 1 rather than 0 to match their decode
            // default. For example, a value of 0 is written and a value of 1 is not.
            value.allowTranslation != 1 ->
                output.z(8, value.allowTranslation, descriptor)
        }
        when {
            output.u(descriptor) ->
                output.z(9, value.allowTts, descriptor)
            value.allowTts != 1 ->
                output.z(9, value.allowTts, descriptor)
        }
        when {
            output.u(descriptor) ->
                output.z(10, value.purchased, descriptor)
            value.purchased != 0 ->
                output.z(10, value.purchased, descriptor)
        }
        when {
            output.u(descriptor) ->
                output.z(11, value.status, descriptor)
            value.status != 0 ->
                output.z(11, value.status, descriptor)
        }
        when {
            output.u(descriptor) ->
                output.z(12, value.purchaseSeparately, descriptor)
            value.purchaseSeparately != 0 ->
                output.z(12, value.purchaseSeparately, descriptor)
        }
        when {
            output.u(descriptor) ->
                output.z(13, value.bookCount, descriptor)
            value.bookCount != 0 ->
                output.z(13, value.bookCount, descriptor)
        }
        when {
            output.u(descriptor) ->
                output.B(descriptor, 14, r1_2.a, value.title)
            // A null title differs from the empty string, so it is written. Only an empty title is
            // skipped, and that decodes back to the empty default.
            value.title != "" ->
                output.B(descriptor, 14, r1_2.a, value.title)
        }
        when {
            output.u(descriptor) ->
                output.x(descriptor, 15, value.price)
            // A price is skipped when compareTo against 0.0f reports equality, which matches the
            // 0.0f used when the element is absent.
            value.price.compareTo(0.0f) != 0 ->
                output.x(descriptor, 15, value.price)
        }
        when {
            output.u(descriptor) ->
                output.x(descriptor, 16, value.originalPrice)
            value.originalPrice.compareTo(0.0f) != 0 ->
                output.x(descriptor, 16, value.originalPrice)
        }
        when {
            output.u(descriptor) ->
                output.x(descriptor, 17, value.priceCNY)
            value.priceCNY.compareTo(0.0f) != 0 ->
                output.x(descriptor, 17, value.priceCNY)
        }
        when {
            output.u(descriptor) ->
                output.x(descriptor, 18, value.discount)
            value.discount.compareTo(0.0f) != 0 ->
                output.x(descriptor, 18, value.discount)
        }
        when {
            output.u(descriptor) ->
                output.w(descriptor, 19, value.currency)
            value.currency != "" ->
                output.w(descriptor, 19, value.currency)
        }
        when {
            output.u(descriptor) ->
                output.w(descriptor, 20, value.cover)
            value.cover != "" ->
                output.w(descriptor, 20, value.cover)
        }
        when {
            output.u(descriptor) ->
                output.w(descriptor, 21, value.description)
            value.description != "" ->
                output.w(descriptor, 21, value.description)
        }
        when {
            output.u(descriptor) ->
                output.g(descriptor, 22, value.lastUpdateTime)
            value.lastUpdateTime != 0L ->
                output.g(descriptor, 22, value.lastUpdateTime)
        }
        when {
            output.u(descriptor) ->
                output.B(descriptor, 23, cp[23].value, value.authors)
            // The nullable elements from index 23 on are skipped only when null, and null is also
            // what an absent element decodes to. An empty list is still written.
            value.authors != null ->
                output.B(descriptor, 23, cp[23].value, value.authors)
        }
        when {
            output.u(descriptor) ->
                output.B(descriptor, 24, AuthorEntitySerializer, value.publisher)
            value.publisher != null ->
                output.B(descriptor, 24, AuthorEntitySerializer, value.publisher)
        }
        when {
            output.u(descriptor) ->
                output.B(descriptor, 25, cp[25].value, value.translators)
            value.translators != null ->
                output.B(descriptor, 25, cp[25].value, value.translators)
        }
        when {
            output.u(descriptor) ->
                output.B(descriptor, 26, cp[26].value, value.categories)
            value.categories != null ->
                output.B(descriptor, 26, cp[26].value, value.categories)
        }
        when {
            output.u(descriptor) ->
                output.B(descriptor, 27, cp[27].value, value.activities)
            value.activities != null ->
                output.B(descriptor, 27, cp[27].value, value.activities)
        }
        when {
            output.u(descriptor) ->
                output.B(descriptor, 28, cp[28].value, value.priceDOs)
            value.priceDOs != null ->
                output.B(descriptor, 28, cp[28].value, value.priceDOs)
        }
        // d is called on the object returned by b, and only after the last element has been
        // handled.
        output.d(descriptor)
    }
}
