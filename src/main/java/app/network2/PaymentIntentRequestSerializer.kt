/*
 * Converts PaymentIntentRequest to and from a structure of three required elements: orderId,
 * amount as a Float, and payMethod. The descriptor's index order is shared by deserialize,
 * serialize and childSerializers, so reordering one means reordering all three.
 */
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

@OptIn(InternalSerializationApi::class)
@Suppress("DuplicatedCode")
object PaymentIntentRequestSerializer : GeneratedSerializer<PaymentIntentRequest> {
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.PaymentIntentRequest", this, 3).also {
      it.addElement("orderId", false)
      it.addElement("amount", false)
      it.addElement("payMethod", false)
    }

  override fun deserialize(decoder: Decoder): PaymentIntentRequest {
    val serialDesc = descriptor
    val inp = decoder.beginStructure(serialDesc)
    var part0: String? = null
    // amount starts at 0.0f and keeps that value if it never arrives. Only the mask tells a
    // missing amount apart from a real zero.
    var part1 = 0.0f
    var part2: String? = null
    var last = true
    // This mask records the elements seen: 1 for orderId, 2 for amount, 4 for payMethod. A full
    // body yields 7, which is passed to the constructor ahead of the values; any index past 2
    // throws.
    var i = 0
    while (last) {
      when (val p = inp.decodeElementIndex(serialDesc)) {
        -1 -> last = false
        0 -> { part0 = inp.decodeStringElement(serialDesc, 0); i = i or 1 }
        1 -> { part1 = inp.decodeFloatElement(serialDesc, 1); i = i or 2 }
        2 -> { part2 = inp.decodeStringElement(serialDesc, 2); i = i or 4 }
        else -> throw UnknownFieldException(p)
      }
    }
    inp.endStructure(serialDesc)
    return PaymentIntentRequest(i, part0, part1, part2, null)
  }

  override fun serialize(encoder: Encoder, v: PaymentIntentRequest) {
    val serialDesc = descriptor
    // Every element is written unconditionally, since none is marked optional in the descriptor.
    val ser = encoder.beginStructure(serialDesc)
    ser.encodeStringElement(serialDesc, 0, v.orderId)
    ser.encodeFloatElement(serialDesc, 1, v.amount)
    ser.encodeStringElement(serialDesc, 2, v.payMethod)
    ser.endStructure(serialDesc)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    // The order matches the descriptor indices, with the Float serializer at index 1 for amount.
    return arrayOf(String.serializer(), Float.serializer(), String.serializer())
  }
}
