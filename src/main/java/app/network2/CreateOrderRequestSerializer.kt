/*
 * Converts a CreateOrderRequest to and from a nine-element structure for kotlinx.serialization.
 * The descriptor fixes each element's wire name and index. childSerializers, serialize and
 * deserialize must all follow that same index order. The list elements at indices 0, 4 and 5 take
 * their serializers from the lazy array CreateOrderRequest.childSerializers. serialize always
 * writes indices 0 to 7 and writes index 8 only under a condition; deserialize accepts elements in
 * any order, marks each one seen in a bitmask, and rejects input that lacks any of the first
 * eight.
 */
package app.network2

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CreateOrderRequestSerializer : GeneratedSerializer<CreateOrderRequest> {
    /**
     * The second addElement argument is the optional flag, so only confirmLinkedPurchase may be
     * missing from input; the name strings are the keys on the wire, so changing one changes the
     * format.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.CreateOrderRequest", this, 9).apply {
            addElement("productIds", false)
            addElement("amount", false)
            addElement("couponAmount", false)
            addElement("activityAmount", false)
            addElement("couponIds", false)
            addElement("activityIds", false)
            addElement("trialCalType", false)
            addElement("language", false)
            addElement("confirmLinkedPurchase", true)
        }

    /**
     * Array positions must line up with the descriptor indices; the three list slots are wrapped
     * with nullable because those elements may be encoded and decoded as null.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val lazySerializers = CreateOrderRequest.childSerializers

        return arrayOf(
                lazySerializers[0].value.nullable,   //productIds
                Float.serializer(),   //amount
                Float.serializer(),   //couponAmount
                Float.serializer(),   //activityAmount
                lazySerializers[4].value.nullable,   //couponIds
                lazySerializers[5].value.nullable,   //activityIds
                Int.serializer(),     //trialCalType
                String.serializer(),  //language
                Boolean.serializer()  //confirmLinkedPurchase
            )
    }

    override fun serialize(encoder: Encoder, value: CreateOrderRequest) {
        val desc: SerialDescriptor = descriptor

        // Every element write must sit between beginStructure and the endStructure call at the
        // end, and all of them use the same descriptor.
        val composite: CompositeEncoder = encoder.beginStructure(desc)
        val lazySerializers = CreateOrderRequest.childSerializers

        //encode productIds
        val productIdsSerializer: KSerializer<Any> = lazySerializers[0].value
        // Property names differ from the wire keys: productIdList is sent as productIds, and
        // actualAmount below is sent as amount.
        val productIds = value.productIdList
        val flag = value.confirmLinkedPurchase

        composite.encodeNullableSerializableElement(desc, 0, productIdsSerializer, productIds)
        composite.encodeFloatElement(desc, 1, value.actualAmount)    //amount
        composite.encodeFloatElement(desc, 2, value.couponAmount)    //couponAmount
        composite.encodeFloatElement(desc, 3, value.activityAmount)    //activityAmount

        composite.encodeNullableSerializableElement(desc, 4, lazySerializers[4].value, value.couponIds)  //couponIds

        composite.encodeNullableSerializableElement(desc, 5, lazySerializers[5].value, value.activityIds) //activityIds
        composite.encodeIntElement(desc, 6, value.trialCalType)   //trialCalType

        composite.encodeStringElement(desc, 7, value.language)    //language

        // optional element: written only when it differs from the default or defaults are encoded
        if (composite.shouldEncodeElementDefault(desc, 8) || flag) {
            // With flag false and a format that does not encode defaults, the key is left out
            // entirely; deserialize then keeps withFlag at false, so the value still round-trips.
            composite.encodeBooleanElement(desc, 8, flag)
        }

        composite.endStructure(desc)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): CreateOrderRequest {
        val desc = descriptor

        val composite: CompositeDecoder = decoder.beginStructure(desc)
        val lazySerializers = CreateOrderRequest.childSerializers
        // Bit n records that element n was decoded, so indices 0 to 8 map to 1, 2, 4 and so on up
        // to 256.
        var bitMask: Int = 0
        var trialCalType: Int = 0
        var withFlag: Boolean = false
        var productIds: List<String>? = null
        var couponIds: List<String>? = null
        var activityIds: List<String>? = null
        // Stays null only when language is absent, which the presence check below rejects.
        var language: String? = null
        // These zero values only last when an element is absent, and the presence check rejects
        // that case for amount, couponAmount and activityAmount.
        var amount = 0.0F
        var couponAmount = 0.0F
        var activityAmount = 0.0F

        var reading: Boolean = true
        while (reading) {

            // The decoder returns -1 once no elements remain, and it may yield indices in any
            // order; any index outside 0 to 8 lands in the final branch and throws.
            val i = composite.decodeElementIndex(desc)
            if (i == -1) {
                reading = false
            } else if (i == 0) {
                // The current value is passed in as the previous value, which a decoder may use if
                // the same key appears more than once.
                productIds = composite.decodeNullableSerializableElement(
                    desc, 0, lazySerializers[0].value as DeserializationStrategy<List<String>?>,
                    productIds
                )
                bitMask = bitMask or 1
            } else if (i == 1) {
                amount = composite.decodeFloatElement(desc, 1)
                bitMask = bitMask or 2
            } else if (i == 2) {
                couponAmount = composite.decodeFloatElement(desc, 2)
                bitMask = bitMask or 4
            } else if (i == 3) {
                activityAmount = composite.decodeFloatElement(desc, 3)
                bitMask = bitMask or 8
            } else if (i == 4) {
                couponIds = (composite.decodeNullableSerializableElement(
                    desc, 4, lazySerializers[4].value as DeserializationStrategy<List<String>?>,
                    couponIds
                ))
                bitMask = bitMask or 16
            } else if (i == 5) {
                activityIds = (composite.decodeNullableSerializableElement(
                    desc, 5, lazySerializers[5].value as DeserializationStrategy<List<String>?>,
                    activityIds
                ))
                bitMask = bitMask or 32
            } else if (i == 6) {
                trialCalType = (composite.decodeIntElement(desc, 6))
                bitMask = bitMask or 64
            } else if (i == 7) {
                language = composite.decodeStringElement(desc, 7)
                bitMask = bitMask or 128
            } else if (i == 8) {
                withFlag = composite.decodeBooleanElement(desc, 8)
                bitMask = bitMask or 256
            } else {
                throw UnknownFieldException(i)
            }
        }

        composite.endStructure(desc)
        // Elements 0-7 are required; only confirmLinkedPurchase may be absent.
        if ((bitMask and 255) != 255) throwMissingFieldException(bitMask, 255, desc)
        // Example: input with indices 0 to 7 but not 8 gives bitMask 255, which passes, and
        // withFlag stays false; without language the mask is 127, and 127 and 255 is 127, not 255,
        // so the throw happens before language!! is reached.
        return CreateOrderRequest(
            productIds, amount, couponAmount,
            activityAmount, couponIds, activityIds, trialCalType,
            language!!,
            withFlag
        )

    }
}
