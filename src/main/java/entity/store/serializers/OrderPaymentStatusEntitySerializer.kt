/*
 * Converts an order payment status to and from any kotlinx.serialization format through two
 * optional elements: orderId at index 0 and status at index 1. serialize skips each field that
 * equals its default, unless the format asks for defaults. deserialize marks seen indexes in a bit
 * mask and restores the same defaults for the rest, so an omitted field reads back unchanged. The
 * descriptor, both methods and childSerializers share this index order.
 */
package entity.store.serializers

import com.pelnetec.talnenia.entity.store.OrderPaymentStatusEntity
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.CompositeEncoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer

@OptIn(InternalSerializationApi::class)
public object OrderPaymentStatusEntitySerializer : GeneratedSerializer<OrderPaymentStatusEntity> {
  override val descriptor: SerialDescriptor = buildClassSerialDescriptor("com.pelnetec.talnenia.entity.store.OrderPaymentStatusEntity") {
      element("orderId", String.serializer().descriptor, isOptional = true)
      element("status", Int.serializer().descriptor, isOptional = true)
  }


  override fun serialize(encoder: Encoder, value: OrderPaymentStatusEntity) {
    val output: CompositeEncoder = encoder.beginStructure(descriptor)
    if (output.shouldEncodeElementDefault(descriptor, 0) || value.orderId != "") {
        output.encodeStringElement(descriptor, 0, value.orderId)
    }
    // status defaults to -1, so a status of 0 is written and only -1 is skipped.
    if (output.shouldEncodeElementDefault(descriptor, 1) || value.status != -1) {
        output.encodeIntElement(descriptor, 1, value.status)
    }
    output.endStructure(descriptor)
  }


  override fun deserialize(decoder: Decoder): OrderPaymentStatusEntity {
    var localorderId: String? = null
    var localstatus: Int? = null
    // Bit 0x1 marks orderId and 0x2 marks status; input holding only status leaves 0x2, and
    // orderId becomes empty.
    var decode0_seen1: Int = 0
    val input: CompositeDecoder = decoder.beginStructure(descriptor)
    loop@ while (true) {
      val index = input.decodeElementIndex(descriptor)
      when (index) {
        CompositeDecoder.DECODE_DONE -> {
          break@loop
        }
        0 -> {
          localorderId = input.decodeStringElement(descriptor, 0)
          decode0_seen1 = decode0_seen1 or 0x1
        }
        1 -> {
          localstatus = input.decodeIntElement(descriptor, 1)
          decode0_seen1 = decode0_seen1 or 0x2
        }
        else -> {
          // Indexes other than 0 and 1 stop decoding with an exception.
          throw UnknownFieldException(index)
        }
      }
    }
    input.endStructure(descriptor)
    val result = OrderPaymentStatusEntity()
    result.orderId = if ((decode0_seen1 and 0x1) == 0) "" else localorderId!!
    // An absent status becomes -1, not 0, which matches the skip rule in serialize.
    result.status = if ((decode0_seen1 and 0x2) == 0) -1 else localstatus!!
    return result
  }


  public override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Int.serializer())
}
