/*
 * Converts AuthLogoutResponse to and from a structure with a single optional boolean element named
 * result. Decoding loops until the format reports that it is done, stores the value and sets bit
 * 0x1 when result appears. It then passes the mask to the constructor as seen1, together with the
 * value, which is false when result was absent. Encoding treats false as the default value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object AuthLogoutResponseSerializer : GeneratedSerializer<AuthLogoutResponse> {
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.AuthLogoutResponse", this, 1).apply {
      addElement("result", isOptional = true)
    }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Boolean.serializer())

  override fun deserialize(decoder: Decoder): AuthLogoutResponse {
    val dec = decoder.beginStructure(descriptor)
    var bitMask0 = 0
    var local0 = false

    var readAll = true
    while (readAll) {
      when (val i = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> {
          readAll = false
        }

        0 -> {
          local0 = dec.decodeBooleanElement(descriptor, 0)
          bitMask0 = bitMask0 or 0x1
        }

        else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    // seen1 tells the constructor which elements were present, for example 0x1 when result was
    // read and 0 when the input left it out.
    return AuthLogoutResponse(seen1 = bitMask0, result = local0)
  }

  override fun serialize(encoder: Encoder, `value`: AuthLogoutResponse) {
    val output = encoder.beginStructure(descriptor)
    val tmpResult = value.result
    // A false result is omitted unless the format encodes defaults, while true is always written.
    if (output.shouldEncodeElementDefault(descriptor, 0) || tmpResult) {
      output.encodeBooleanElement(descriptor, 0, tmpResult)
    }
    output.endStructure(descriptor)
  }
}
