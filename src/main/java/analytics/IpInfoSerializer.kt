/*
 * Converts IpInfo to and from kotlinx.serialization formats as four required strings: city,
 * region, country and loc under indices 0 to 3. deserialize accepts elements in any order and
 * tracks each one in a bit of flags. It refuses to build the object until all four bits are set,
 * so the descriptor's element order must match the indices used in both methods.
 */
package analytics

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.throwMissingFieldException

/** Serializer for [IpInfo]; every element is required */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object IpInfoSerializer : GeneratedSerializer<IpInfo> {
  /**
   * Fields are written in descriptor index order.
   */
  override fun serialize(encoder: Encoder, value: IpInfo) {
    encoder.encodeStructure(descriptor) {
      encodeStringElement(descriptor, 0, value.city)
      encodeStringElement(descriptor, 1, value.region)
      encodeStringElement(descriptor, 2, value.country)
      encodeStringElement(descriptor, 3, value.loc)
    }
  }

  override fun deserialize(decoder: Decoder): IpInfo {
    var city: String? = null
    var region: String? = null
    var country: String? = null
    var loc: String? = null
    // Bit n marks element n as read; a repeated element overwrites its value and leaves the mask
    // unchanged.
    var flags = 0b00_0000

    decoder.decodeStructure(descriptor) {
      loop@ while (true) {
        // Any index beyond 3 raises UnknownFieldException.
        when (val index = decodeElementIndex(descriptor)) {
          CompositeDecoder.DECODE_DONE -> break@loop
          0 -> {
            city = decodeStringElement(descriptor, 0)
            flags = flags or 0b00_0001
          }
          1 -> {
            region = decodeStringElement(descriptor, 1)
            flags = flags or 0b00_0010
          }
          2 -> {
            country = decodeStringElement(descriptor, 2)
            flags = flags or 0b00_0100
          }
          3 -> {
            loc = decodeStringElement(descriptor, 3)
            flags = flags or 0b00_1000
          }
          else -> throw UnknownFieldException(index)
        }
      }
    }
    // All four elements must have been read
    if ((flags and 0b00_1111) != 0b00_1111) {
      // For example, input with only city and country gives flags 0b00_0101, so region and loc are
      // reported missing.
      throwMissingFieldException(flags, 0b00_1111, descriptor)
    }

    // Reaching here means all four locals were assigned, so the assertions cannot throw.
    return IpInfo(
      city = city!!,
      region = region!!,
      country = country!!,
      loc = loc!!,
    )
  }

  /**
   * The count 4 must match the addElement calls, the mask 0b00_1111 and the entries of
   * childSerializers; false marks each element as required.
   */
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.analytics.IpInfo", this, 4).apply {
      addElement("city", false)
      addElement("region", false)
      addElement("country", false)
      addElement("loc", false)
    }

  override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
    String.serializer(),
    String.serializer(),
    String.serializer(),
    String.serializer()
  )
}
