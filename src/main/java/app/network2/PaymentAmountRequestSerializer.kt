/*
 * Serializer for PaymentAmountRequest with five elements in a fixed index order, shared by the
 * descriptor, childSerializers, serialize and deserialize. productIds is a non-null list, and
 * couponIds and activityIds are nullable lists; the serializers for all three lists come from
 * PaymentAmountRequest.childSerializers. The last two elements are an Int and a Boolean. serialize
 * writes all five every time, while deserialize collects whatever elements arrive, records them in
 * a bitmask, and hands that mask to the PaymentAmountRequest constructor along with the values.
 */
package app.network2

import com.pelnetec.talnenia.network.PaymentAmountRequest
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

@OptIn(InternalSerializationApi::class)
object PaymentAmountRequestSerializer : GeneratedSerializer<PaymentAmountRequest> {

    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.PaymentAmountRequest", this, 5).apply {
            addElement("productIds", false)
            addElement("couponIds", false)
            addElement("activityIds", false)
            addElement("trialCalType", false)
            addElement("ignoreRepeatPurchased", false)
        }

    /**
     * Slot 0 is not made nullable, matching the non-null encodeSerializableElement and
     * decodeSerializableElement used for productIds; slots 1 and 2 are made nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        val lazySerializers = PaymentAmountRequest.childSerializers
        return arrayOf(
            lazySerializers[0].value,
            lazySerializers[1].value.nullable,
            lazySerializers[2].value.nullable,
            Int.serializer(),
            Boolean.serializer()
        )
    }

    override fun serialize(encoder: Encoder, value: PaymentAmountRequest) {
        val request: PaymentAmountRequest = value
        val desc: SerialDescriptor = descriptor

        val composite: CompositeEncoder = encoder.beginStructure(desc)
        val lazySerializers = PaymentAmountRequest.childSerializers
        var fieldValue: List<Long>? = request.productIds
        var fieldSerializer: KSerializer<Any> = lazySerializers[0].value
        composite.encodeSerializableElement(desc, 0, fieldSerializer, request.productIds)

        fieldSerializer = lazySerializers[1].value
        fieldValue = request.couponIds
        // A null couponIds is handed to the encoder as a null value through the nullable path
        // rather than skipped, and activityIds below is treated the same way.
        composite.encodeNullableSerializableElement(desc, 1, fieldSerializer, fieldValue)

        fieldSerializer = lazySerializers[2].value
        fieldValue = request.activityIds
        composite.encodeNullableSerializableElement(desc, 2, fieldSerializer, fieldValue)
        composite.encodeIntElement(desc, 3, request.trialCalType)
        // There is no shouldEncodeElementDefault check, so ignoreRepeatPurchased is written even
        // when false.
        composite.encodeBooleanElement(desc, 4, request.ignoreRepeatPurchased)

        composite.endStructure(desc)
    }

    @Suppress("UNCHECKED_CAST")
    override fun deserialize(decoder: Decoder): PaymentAmountRequest {
        val desc: SerialDescriptor = descriptor

        val composite: CompositeDecoder = decoder.beginStructure(desc)
        val lazySerializers = PaymentAmountRequest.childSerializers
        // Bits 1, 2, 4, 8 and 16 mark indices 0 to 4; nothing in this method rejects a missing
        // element, and the mask is passed to the constructor as its first argument.
        var bitMask: Int = 0

        var flag = true
        var productIds: List<Long>? = null
        var couponIds: List<Long>? = null
        var activityIds: List<Long>? = null
        // withFlag and trialCalType keep false and 0 when their elements are absent.
        var withFlag: Boolean = false
        var trialCalType: Int = 0

        while (flag) {
            val i: Int = composite.decodeElementIndex(desc)
            if (i == -1) {
                flag = false
            } else {
                // The nested tests dispatch from the outside in: index 0 reaches the outermost
                // else at the bottom, 1 the next else, and so on up to 4, which passes the i != 4
                // test to the boolean read; any other index throws.
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            if (i != 3) {
                                if (i != 4) {
                                    throw UnknownFieldException(i)
                                }

                                withFlag = composite.decodeBooleanElement(desc, 4)
                                bitMask = bitMask or 16
                            } else {
                                trialCalType = composite.decodeIntElement(desc, 3)
                                bitMask = bitMask or 8
                            }
                        } else {
                            activityIds = composite.decodeNullableSerializableElement(
                                desc, 2, lazySerializers[2].value as DeserializationStrategy<List<Long>?>,
                                activityIds
                            )

                            bitMask = bitMask or 4
                        }
                    } else {
                        couponIds = composite.decodeNullableSerializableElement(
                            desc, 1, lazySerializers[1].value as DeserializationStrategy<List<Long>?>,
                            couponIds
                        )

                        bitMask = bitMask or 2
                    }
                } else {
                    productIds = composite.decodeSerializableElement(
                        desc, 0, lazySerializers[0].value as DeserializationStrategy<List<Long>>,
                        productIds
                    )
                    bitMask = bitMask or 1
                }
            }
        }

        composite.endStructure(desc)
        // Example: input holding only productIds and trialCalType gives bitMask 1 or 8 = 9, with
        // couponIds and activityIds null and withFlag false.
        return PaymentAmountRequest(
            bitMask, productIds, couponIds,
            activityIds, trialCalType, withFlag
        )
    }
}
