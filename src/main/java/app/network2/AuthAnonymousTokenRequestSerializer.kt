/*
 * Converts AuthAnonymousTokenRequest to and from a structured format through the
 * kotlinx.serialization encoder and decoder API. The descriptor fixes four string elements by
 * index: clientId, appId, instanceId, then scope, which is the only optional one. deserialize,
 * serialize and childSerializers all rely on that same index order.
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
object AuthAnonymousTokenRequestSerializer : GeneratedSerializer<AuthAnonymousTokenRequest> {
  override val descriptor: SerialDescriptor =
    PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.AuthAnonymousTokenRequest", this, 4).also {
      it.addElement("clientId", false)
      it.addElement("appId", false)
      it.addElement("instanceId", false)
      it.addElement("scope", true)
    }

  override fun deserialize(decoder: Decoder): AuthAnonymousTokenRequest {
    val serialDesc = descriptor
    val inp = decoder.beginStructure(serialDesc)
    var part0: String? = null
    var part1: String? = null
    var part2: String? = null
    var part3: String? = null
    var last = true
    // This is a presence mask with one bit per element index. All four fields read gives 1|2|4|8 =
    // 15, and a body without scope gives 7. The mask is passed to the constructor ahead of the
    // values.
    var i = 0
    // Elements may arrive in any order because each index fills its own slot. The loop ends when
    // the decoder returns -1, and any index past 3 throws UnknownFieldException.
    while (last) {
      when (val p = inp.decodeElementIndex(serialDesc)) {
        -1 -> last = false
        0 -> { part0 = inp.decodeStringElement(serialDesc, 0); i = i or 1 }
        1 -> { part1 = inp.decodeStringElement(serialDesc, 1); i = i or 2 }
        2 -> { part2 = inp.decodeStringElement(serialDesc, 2); i = i or 4 }
        3 -> { part3 = inp.decodeStringElement(serialDesc, 3); i = i or 8 }
        else -> throw UnknownFieldException(p)
      }
    }
    inp.endStructure(serialDesc)
    // Bit 8 clear means scope was absent and part3 is still null.
    return AuthAnonymousTokenRequest(i, part0, part1, part2, part3, null)
  }

  override fun serialize(encoder: Encoder, v: AuthAnonymousTokenRequest) {
    val serialDesc = descriptor
    val ser = encoder.beginStructure(serialDesc)
    ser.encodeStringElement(serialDesc, 0, v.clientId)
    ser.encodeStringElement(serialDesc, 1, v.appId)
    ser.encodeStringElement(serialDesc, 2, v.instanceId)
    // scope is left out when it equals "anonymous" and the format does not ask for defaults, so a
    // default-scope request carries only the three ids.
    if (ser.shouldEncodeElementDefault(serialDesc, 3) || v.scope != "anonymous") ser.encodeStringElement(serialDesc, 3, v.scope)
    ser.endStructure(serialDesc)
  }

  override fun childSerializers(): Array<KSerializer<*>> {
    val serS = String.serializer()
    // This holds one String serializer per element, in descriptor order.
    return arrayOf(serS, serS, serS, serS)
  }
}
