/*
 * Converts AuthLogoutRequest to and from a one-element structure. The descriptor names the single
 * logoutScope element, and deserialize and serialize both address it as index 0.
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

/** Serializer for [AuthLogoutRequest]; `logoutScope` has to be present when decoding. */
@OptIn(InternalSerializationApi::class)
public object AuthLogoutRequestSerializer : GeneratedSerializer<AuthLogoutRequest> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.AuthLogoutRequest", this, 1).apply {
      addElement("logoutScope", false)
    }
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer())
    override fun deserialize(decoder: Decoder): AuthLogoutRequest {
      val input = decoder.beginStructure(descriptor)
      var field0: String? = null
      var seen = 0
      var done = false
      // Reads element indexes until DECODE_DONE. A repeated logoutScope overwrites the earlier
      // value, and any other index throws UnknownFieldException.
      while (!done) {
        when (val idx = input.decodeElementIndex(descriptor)) {
          0 -> { field0 = input.decodeStringElement(descriptor, 0); seen = 1 }
          CompositeDecoder.DECODE_DONE -> done = true
          else -> throw UnknownFieldException(idx)
        }
      }
      input.endStructure(descriptor)
      // This check runs after endStructure, so the whole structure is consumed before a missing
      // field is reported. seen becomes 1 only once index 0 has been read, so the data class's
      // "app_device" default is never used when decoding.
      if ((seen and 1) != 1) throwMissingFieldException(seen, 1, descriptor)
      return AuthLogoutRequest(field0!!)
    }
    override fun serialize(encoder: Encoder, value: AuthLogoutRequest) {
      val output = encoder.beginStructure(descriptor)
      // logoutScope is always written, even when it equals the default.
      output.encodeStringElement(descriptor, 0, value.logoutScope)
      output.endStructure(descriptor)
    }
}
