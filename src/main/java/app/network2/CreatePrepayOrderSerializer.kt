/*
 * Converts CreatePrepayOrder to and from a two-field structure, with orderId at index 0 and
 * payMethod at index 1, both required strings. The descriptor fixes the serial name and the field
 * order and count. Both deserialize and serialize address fields by those indices, so all three
 * must change together.
 */
package app.network2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CreatePrepayOrderSerializer : GeneratedSerializer<CreatePrepayOrder> {
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.CreatePrepayOrder", this, 2).apply {
          addElement("orderId", isOptional = false)
          addElement("payMethod", isOptional = false)
        }

  override fun childSerializers(): Array<KSerializer<*>> =
    arrayOf(String.serializer(), String.serializer())

  override fun deserialize(decoder: Decoder): CreatePrepayOrder {
    var bitMask0 = 0
    var local0: String? = null
    var local1: String? = null

    val inputClass = decoder.beginStructure(descriptor)
    var endOfInput = false

    while (!endOfInput) {
      when (val index = inputClass.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> endOfInput = true
        0 -> {
          local0 = inputClass.decodeStringElement(descriptor, 0)
          // Each decoded field sets its own bit, 0b01 for orderId and 0b10 for payMethod. Fields
          // read in either order end at 0b11, and a repeated field only overwrites the earlier
          // value.
          bitMask0 = bitMask0 or 0b01
        }
        1 -> {
          local1 = inputClass.decodeStringElement(descriptor, 1)
          bitMask0 = bitMask0 or 0b10
        }
        else -> throw UnknownFieldException(index)
      }
    }

    inputClass.endStructure(descriptor)

    // A missing field leaves its bit clear, so input with only orderId ends at 0b01, and
    // throwMissingFieldException reports the fields absent from 0b11. The !! below therefore only
    // runs once both locals were assigned.
    if (bitMask0 != 0b11) {
      throwMissingFieldException(bitMask0, 0b11, descriptor)
      throw NullPointerException()
    }

    return CreatePrepayOrder(orderId = local0!!, payMethod = local1!!)
  }

  override fun serialize(encoder: Encoder, value: CreatePrepayOrder) {
    val outputClass = encoder.beginStructure(descriptor)
    outputClass.encodeStringElement(descriptor, 0, value.orderId)
    outputClass.encodeStringElement(descriptor, 1, value.payMethod)
    outputClass.endStructure(descriptor)
  }
}
