/*
 * Converts CachedString to and from a two-element structure: a long expiry and a string, both
 * required. Decoding collects the elements in any order and tracks each one in a bit mask. Before
 * building the value, it rejects the input with a missing-field exception if either element was
 * not seen. Encoding always writes both elements and never checks for defaults, so every output
 * carries the expiry and the string in index order.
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
import kotlinx.serialization.internal.throwMissingFieldException

object CachedStringSerializer : GeneratedSerializer<CachedString> {
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.CachedString", this, 2).apply {
      addElement("expiredIn", isOptional = false)
      addElement("string", isOptional = false)
    }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
      Long.serializer(),
      String.serializer(),
  )

  override fun deserialize(decoder: Decoder): CachedString {
    val dec = decoder.beginStructure(descriptor)
    var bitMask0 = 0
    var local0 = 0L
    // Null here only means "not yet read"; the mask check below makes sure it was assigned before
    // the !! runs.
    var local1: String? = null

    var readAll = true
    while (readAll) {
      when (val i = dec.decodeElementIndex(descriptor)) {
        CompositeDecoder.DECODE_DONE -> {
          readAll = false
        }

        0 -> {
          local0 = dec.decodeLongElement(descriptor, 0)
          bitMask0 = bitMask0 or 0x1
        }

        1 -> {
          local1 = dec.decodeStringElement(descriptor, 1)
          bitMask0 = bitMask0 or 0x2
        }

        else -> throw UnknownFieldException(i)
      }
    }
    dec.endStructure(descriptor)
    // Both fields are required, as the plugin-generated constructor checks.
    if ((bitMask0 and 0x3) != 0x3) throwMissingFieldException(bitMask0, 0x3, descriptor)
    // If the input holds only expiredIn, bitMask0 is 0x1 and the check above throws before this
    // line runs.
    return CachedString(expiredIn = local0, string = local1!!)
  }

  override fun serialize(encoder: Encoder, `value`: CachedString) {
    val output = encoder.beginStructure(descriptor)
    // Written every time, so an expiry of 0 is still emitted, unlike the optional elements in the
    // other serializers here.
    output.encodeLongElement(descriptor, 0, value.expiredIn)
    output.encodeStringElement(descriptor, 1, value.string)
    output.endStructure(descriptor)
  }
}
