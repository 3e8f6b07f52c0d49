/*
 * Encodes and decodes AuthTokenMigrateRequest as a five-element structure: four strings plus a
 * nested AuthDeviceInfo handled by its own serializer. deserialize records each element it reads
 * as one bit in bits0. It then builds the object directly when all five were read. Otherwise it
 * uses a fallback that supplies the refresh-token default and reports the first missing required
 * element. serialize writes the elements in descriptor order.
 */
package app.network2

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for [AuthTokenMigrateRequest]. `legacyRefreshToken` defaults to an empty string
 * and is left out of the output while it holds that default.
 */
@OptIn(InternalSerializationApi::class)
public object AuthTokenMigrateRequestSerializer : GeneratedSerializer<AuthTokenMigrateRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.AuthTokenMigrateRequest", this, 5).apply {
      addElement("legacyAccessToken", false)
      // true marks legacyRefreshToken as optional. It is the only element that may be absent when
      // decoding.
      addElement("legacyRefreshToken", true)
      addElement("appId", false)
      addElement("clientId", false)
      addElement("deviceInfo", false)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(),String.serializer(),String.serializer(),String.serializer(),AuthDeviceInfo.serializer())
    override fun deserialize(decoder: Decoder): AuthTokenMigrateRequest {
      val input = decoder.beginStructure(descriptor)
      var field0: String? = null
      var field1: String? = null
      var field2: String? = null
      var field3: String? = null
      var field4: AuthDeviceInfo? = null
      // Bit n is set once element n is read: 0x01 for legacyAccessToken through 0x10 for
      // deviceInfo.
      var bits0 = 0
      var done = false
      while (!done) {
        when (val idx = input.decodeElementIndex(descriptor)) {
          0 -> { field0 = input.decodeStringElement(descriptor, 0); bits0 = bits0 or 0x01 }
          1 -> { field1 = input.decodeStringElement(descriptor, 1); bits0 = bits0 or 0x02 }
          2 -> { field2 = input.decodeStringElement(descriptor, 2); bits0 = bits0 or 0x04 }
          3 -> { field3 = input.decodeStringElement(descriptor, 3); bits0 = bits0 or 0x08 }
          // The earlier decoded value, if any, is passed in, so a repeated deviceInfo is decoded
          // with the previous one as its old value.
          4 -> { field4 = input.decodeSerializableElement(descriptor, 4, AuthDeviceInfo.serializer(), field4); bits0 = bits0 or 0x10 }
          CompositeDecoder.DECODE_DONE -> done = true
          else -> throw UnknownFieldException(idx)
        }
      }
      input.endStructure(descriptor)
      // 0x1F means all five bits are set. Example: input without legacyRefreshToken leaves bits0
      // at 0x1D, so the else branch fills it with "". Input without appId gives 0x1B and throws
      // MissingFieldException for appId. Arguments are checked left to right, so when several are
      // missing, the first in descriptor order is named.
      return if (bits0 == 0x1F) { AuthTokenMigrateRequest(field0!!, field1!!, field2!!, field3!!, field4!!) } else {
        AuthTokenMigrateRequest(field0 ?: throw MissingFieldException("legacyAccessToken", descriptor.serialName), field1 ?: "", field2 ?: throw MissingFieldException("appId", descriptor.serialName), field3 ?: throw MissingFieldException("clientId", descriptor.serialName), field4 ?: throw MissingFieldException("deviceInfo", descriptor.serialName))
      }
    }
    override fun serialize(encoder: Encoder, value: AuthTokenMigrateRequest) {
      val output = encoder.beginStructure(descriptor)
      output.encodeStringElement(descriptor, 0, value.legacyAccessToken)
      // With a format that encodes defaults, shouldEncodeElementDefault is true, and the element
      // is written even when it is empty.
      if (output.shouldEncodeElementDefault(descriptor, 1) || value.legacyRefreshToken != "") {
        output.encodeStringElement(descriptor, 1, value.legacyRefreshToken)
      }
      output.encodeStringElement(descriptor, 2, value.appId)
      output.encodeStringElement(descriptor, 3, value.clientId)
      output.encodeSerializableElement(descriptor, 4, AuthDeviceInfo.serializer(), value.deviceInfo)
      output.endStructure(descriptor)
    }
}
