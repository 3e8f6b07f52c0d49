/*
 * Encodes and decodes BraintreePaymentRequest as a structure with two string fields, both of them
 * required. The descriptor fixes orderId at index 0 and nonce at index 1. serialize, deserialize
 * and childSerializers all depend on that order. Deserialization accepts elements in any order the
 * decoder yields them and records which ones arrived in a bit mask.
 */
@file:OptIn(InternalSerializationApi::class)

package app.network2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

object BraintreePaymentRequestSerializer : GeneratedSerializer<BraintreePaymentRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.network.BraintreePaymentRequest",
        BraintreePaymentRequestSerializer,
        2,
    ).apply {
        // The order of these addElement calls sets the indices that encodeStringElement and
        // decodeStringElement use below.
        addElement("orderId", isOptional = false)
        addElement("nonce", isOptional = false)
    }

    override fun serialize(encoder: Encoder, value: BraintreePaymentRequest) {
        val descriptor = descriptor
        val output = encoder.beginStructure(descriptor)
        output.encodeStringElement(descriptor, 0, value.orderId)
        output.encodeStringElement(descriptor, 1, value.nonce)
        output.endStructure(descriptor)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), String.serializer())
    }

    override fun deserialize(decoder: Decoder): BraintreePaymentRequest {
        val descriptor = descriptor
        val input = decoder.beginStructure(descriptor)
        var orderId: String? = null
        var nonce: String? = null
        var currentIndex = 0
        // Bit 1 is set once orderId is read and bit 2 once nonce is read, so reading only orderId
        // leaves 1 and reading both leaves 3.
        var readMask = 0
        var isCompleted = true
        while (isCompleted) {
            currentIndex = input.decodeElementIndex(descriptor)
            when (currentIndex) {
                -1 -> {
                    // The decoder returns -1 when the structure has no more elements, which ends
                    // the loop.
                    isCompleted = false
                }
                0 -> {
                    orderId = input.decodeStringElement(descriptor, 0)
                    readMask = readMask or 1
                }
                1 -> {
                    nonce = input.decodeStringElement(descriptor, 1)
                    readMask = readMask or 2
                }
                else -> throw UnknownFieldException(currentIndex)
            }
        }
        input.endStructure(descriptor)
        // Both fields are required
        if (3 != (readMask and 3)) {
            // The mask is compared with the expected value 3. For example, a mask of 1 reports
            // nonce as the missing field.
            throwMissingFieldException(readMask, 3, descriptor)
        }
        // These non-null assertions cannot fail, because the mask check above throws if either
        // variable was never assigned.
        return BraintreePaymentRequest(
            orderId = orderId!!,
            nonce = nonce!!,
        )
    }
}
