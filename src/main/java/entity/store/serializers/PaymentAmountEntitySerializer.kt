// The plugin's descriptor and primitive serializers are internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationStrategy
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.FloatSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Reads and writes PaymentAmountEntity as twelve optional elements; scalar fields default to 0, 0f
 * or the empty string, four list fields default to null and linkedPurchasedProducts defaults to an
 * empty list, and each default is skipped on encode and restored on decode when its key is absent.
 */
object PaymentAmountEntitySerializer : GeneratedSerializer<PaymentAmountEntity> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.PaymentAmountEntity", this, 12)
            .also {
                // Element indices follow this order, 0 for actualAmount through 11 for
                // accountedProducts, and serialize, deserialize, the bit masks and
                // childSerializers all address elements by these indices.
                it.addElement("actualAmount", true)
                it.addElement("couponAmount", true)
                it.addElement("originalPrice", true)
                it.addElement("purchasedAmount", true)
                it.addElement("trialCalType", true)
                it.addElement("currency", true)
                it.addElement("purchasedProducts", true)
                it.addElement("linkedPurchasedProducts", true)
                it.addElement("coupons", true)
                it.addElement("activities", true)
                it.addElement("activityAmount", true)
                it.addElement("accountedProducts", true)
            }

    @Suppress("UNCHECKED_CAST")
    override fun childSerializers(): Array<KSerializer<*>> {
        // lazyChildSerializers is indexed by element index, so only entries 6 to 9 and 11 are read
        // here; entry 7 is used as is because linkedPurchasedProducts is non-nullable, while the
        // others are wrapped with nullable so they accept a null value.
        val lazySerializers = PaymentAmountEntity.lazyChildSerializers
        return arrayOf<KSerializer<*>>(
            FloatSerializer,
            FloatSerializer,
            FloatSerializer,
            FloatSerializer,
            IntSerializer,
            StringSerializer,
            (lazySerializers[6].value as KSerializer<Any>).nullable,
            lazySerializers[7].value,
            (lazySerializers[8].value as KSerializer<Any>).nullable,
            (lazySerializers[9].value as KSerializer<Any>).nullable,
            FloatSerializer,
            (lazySerializers[11].value as KSerializer<Any>).nullable,
        )
    }

    /**
     * Copies each property into a local first, then writes the elements in index order, each
     * guarded by the same default that deserialize restores for a missing key.
     */
    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: PaymentAmountEntity) {
        val actualAmount = value.actualAmount
        val couponAmount = value.couponAmount
        val originalPrice = value.originalPrice
        val purchasedAmount = value.purchasedAmount
        val trialCalType = value.trialCalType
        val currency = value.currency
        val purchasedProducts = value.purchasedProducts
        val linkedPurchasedProducts = value.linkedPurchasedProducts
        val coupons = value.coupons
        val activities = value.activities
        val activityAmount = value.activityAmount
        val accountedProducts = value.accountedProducts
        with(encoder.beginStructure(descriptor)) {
            val lazySerializers = PaymentAmountEntity.lazyChildSerializers
            // compareTo gives a total order on Float, so -0.0f and NaN both count as different
            // from 0.0f and are written; only a positive zero is skipped when defaults are not
            // requested.
            if (shouldEncodeElementDefault(descriptor, 0) || actualAmount.compareTo(0.0f) != 0) {
                encodeFloatElement(descriptor, 0, actualAmount)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || couponAmount.compareTo(0.0f) != 0) {
                encodeFloatElement(descriptor, 1, couponAmount)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || originalPrice.compareTo(0.0f) != 0) {
                encodeFloatElement(descriptor, 2, originalPrice)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || purchasedAmount.compareTo(0.0f) != 0) {
                encodeFloatElement(descriptor, 3, purchasedAmount)
            }
            // trialCalType and currency follow the same rule with 0 and the empty string as their
            // defaults.
            if (shouldEncodeElementDefault(descriptor, 4) || trialCalType != 0) {
                encodeIntElement(descriptor, 4, trialCalType)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || currency != "") {
                encodeStringElement(descriptor, 5, currency)
            }
            // A null list is the default and is skipped, while an empty ArrayList is not null and
            // so is written as an empty list.
            if (shouldEncodeElementDefault(descriptor, 6) || purchasedProducts != null) {
                encodeNullableSerializableElement(descriptor, 6, lazySerializers[6].value as SerializationStrategy<ArrayList<*>>, purchasedProducts)
            }
            // The test is structural list equality, so any empty list, not only the emptyList()
            // instance, counts as the default and is left out; a list with one item is written.
            if (shouldEncodeElementDefault(descriptor, 7) || linkedPurchasedProducts != emptyList<Any>()) {
                encodeSerializableElement(descriptor, 7, lazySerializers[7].value as SerializationStrategy<List<*>>, linkedPurchasedProducts)
            }
            if (shouldEncodeElementDefault(descriptor, 8) || coupons != null) {
                encodeNullableSerializableElement(descriptor, 8, lazySerializers[8].value as SerializationStrategy<ArrayList<*>>, coupons)
            }
            if (shouldEncodeElementDefault(descriptor, 9) || activities != null) {
                encodeNullableSerializableElement(descriptor, 9, lazySerializers[9].value as SerializationStrategy<ArrayList<*>>, activities)
            }
            // activityAmount at index 10 uses the same Float rule as the first four amounts.
            if (shouldEncodeElementDefault(descriptor, 10) || activityAmount.compareTo(0.0f) != 0) {
                encodeFloatElement(descriptor, 10, activityAmount)
            }
            if (shouldEncodeElementDefault(descriptor, 11) || accountedProducts != null) {
                encodeNullableSerializableElement(descriptor, 11, lazySerializers[11].value as SerializationStrategy<ArrayList<*>>, accountedProducts)
            }
            endStructure(descriptor)
        }
    }

    /**
     * Starts every local at a placeholder and relies on bitMask0, not on those placeholders, to
     * tell a value that was read from one that was missing.
     */
    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): PaymentAmountEntity {
        // One bit per element index, 0x1 for index 0 up to 0x800 for index 11; for input holding
        // only currency and coupons the mask ends as 0x20 or 0x100, that is 0x120.
        var bitMask0 = 0

        var actualAmount = 0f

        var couponAmount = 0f

        var originalPrice = 0f

        var purchasedAmount = 0f

        var trialCalType = 0

        // currency stays null until read; the final assembly uses it only when bit 0x20 is set and
        // otherwise substitutes the empty string.
        var currency: String? = null

        var purchasedProducts: ArrayList<*>? = null

        var linkedPurchasedProducts: List<*>? = null

        var coupons: ArrayList<*>? = null

        var activities: ArrayList<*>? = null

        var activityAmount = 0f

        var accountedProducts: ArrayList<*>? = null

        with(decoder.beginStructure(descriptor)) {
            val lazySerializers = PaymentAmountEntity.lazyChildSerializers
            var shouldContinue = true
            while (shouldContinue) {
                when (val elementIndex = decodeElementIndex(descriptor)) {
                    0 -> {
                        actualAmount = decodeFloatElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0x1
                    }
                    1 -> {
                        couponAmount = decodeFloatElement(descriptor, 1)
                        bitMask0 = bitMask0 or 0x2
                    }
                    2 -> {
                        originalPrice = decodeFloatElement(descriptor, 2)
                        bitMask0 = bitMask0 or 0x4
                    }
                    3 -> {
                        purchasedAmount = decodeFloatElement(descriptor, 3)
                        bitMask0 = bitMask0 or 0x8
                    }
                    4 -> {
                        trialCalType = decodeIntElement(descriptor, 4)
                        bitMask0 = bitMask0 or 0x10
                    }
                    5 -> {
                        currency = decodeStringElement(descriptor, 5)
                        bitMask0 = bitMask0 or 0x20
                    }
                    6 -> {
                        // An explicit null for purchasedProducts is accepted here and still sets
                        // its bit, so the property ends null just as if the key were absent.
                        purchasedProducts = decodeNullableSerializableElement(descriptor, 6, lazySerializers[6].value as DeserializationStrategy<ArrayList<*>>, purchasedProducts)
                        bitMask0 = bitMask0 or 0x40
                    }
                    7 -> {
                        // Index 7 goes through the non-nullable decode path, so the value stored
                        // for linkedPurchasedProducts has type List and is not null.
                        linkedPurchasedProducts = decodeSerializableElement(descriptor, 7, lazySerializers[7].value as DeserializationStrategy<List<*>>, linkedPurchasedProducts)
                        bitMask0 = bitMask0 or 0x80
                    }
                    8 -> {
                        coupons = decodeNullableSerializableElement(descriptor, 8, lazySerializers[8].value as DeserializationStrategy<ArrayList<*>>, coupons)
                        bitMask0 = bitMask0 or 0x100
                    }
                    9 -> {
                        activities = decodeNullableSerializableElement(descriptor, 9, lazySerializers[9].value as DeserializationStrategy<ArrayList<*>>, activities)
                        bitMask0 = bitMask0 or 0x200
                    }
                    10 -> {
                        activityAmount = decodeFloatElement(descriptor, 10)
                        bitMask0 = bitMask0 or 0x400
                    }
                    11 -> {
                        accountedProducts = decodeNullableSerializableElement(descriptor, 11, lazySerializers[11].value as DeserializationStrategy<ArrayList<*>>, accountedProducts)
                        bitMask0 = bitMask0 or 0x800
                    }
                    -1 -> shouldContinue = false
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            // The -1 branch above is the value of CompositeDecoder.DECODE_DONE and ends the loop;
            // endStructure then closes the structure before the entity is built.
            endStructure(descriptor)
            // The entity is built with its no-argument constructor, and each property takes the
            // read value when its bit is set or the element's default otherwise; with bitMask0 at
            // 0x120, actualAmount becomes 0f, currency and coupons take the read values and
            // purchasedProducts stays null.
            return PaymentAmountEntity().also {
                it.actualAmount =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x1 == 0) {
                        0f
                    } else {
                        actualAmount
                    } as Float
                it.couponAmount =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x2 == 0) {
                        0f
                    } else {
                        couponAmount
                    } as Float
                it.originalPrice =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x4 == 0) {
                        0f
                    } else {
                        originalPrice
                    } as Float
                it.purchasedAmount =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x8 == 0) {
                        0f
                    } else {
                        purchasedAmount
                    } as Float
                it.trialCalType =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x10 == 0) {
                        0
                    } else {
                        trialCalType
                    } as Int
                it.currency =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x20 == 0) {
                        ""
                    } else {
                        currency
                    } as String
                // uncheckedCast lets the raw ArrayList<*> be assigned to the property's declared
                // element type with no runtime check of the items.
                it.purchasedProducts = uncheckedCast(
                    if (bitMask0 and 0x40 == 0) {
                        null
                    } else {
                        purchasedProducts
                    }
                )
                it.linkedPurchasedProducts = uncheckedCast(
                    if (bitMask0 and 0x80 == 0) {
                        // A missing linkedPurchasedProducts becomes an empty list rather than
                        // null, matching the default that serialize leaves out.
                        emptyList<Any>()
                    } else {
                        linkedPurchasedProducts
                    }
                )
                it.coupons = uncheckedCast(
                    if (bitMask0 and 0x100 == 0) {
                        null
                    } else {
                        coupons
                    }
                )
                it.activities = uncheckedCast(
                    if (bitMask0 and 0x200 == 0) {
                        null
                    } else {
                        activities
                    }
                )
                it.activityAmount =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x400 == 0) {
                        0f
                    } else {
                        activityAmount
                    } as Float
                // accountedProducts, the last element at index 11, falls back to null like the
                // other nullable lists.
                it.accountedProducts = uncheckedCast(
                    if (bitMask0 and 0x800 == 0) {
                        null
                    } else {
                        accountedProducts
                    }
                )
            }
        }
    }

    // The list element types are the ones declared on the entity's fields
    @Suppress("UNCHECKED_CAST")
    private fun <T> uncheckedCast(value: Any?): T = value as T
}
