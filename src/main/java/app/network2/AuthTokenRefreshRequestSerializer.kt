/*
 * Converts AuthTokenRefreshRequest to and from four string fields (refreshToken, clientId, appId
 * and instanceId) at the fixed indices 0 to 3. serialize writes every field without conditions.
 * deserialize reads elements in whatever order the decoder yields them and records which indices
 * arrived in a bitmask. It then hands that mask to the constructor.
 */
package app.network2

import kotlinx.serialization.*
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.*
import kotlinx.serialization.encoding.*
import kotlinx.serialization.internal.*

@OptIn(InternalSerializationApi::class)
object AuthTokenRefreshRequestSerializer : GeneratedSerializer<AuthTokenRefreshRequest> {
    // Each element is marked non-optional (false), so formats treat all four as required. The
    // indices set here must match the encode and decode calls below.
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.AuthTokenRefreshRequest", this, 4).apply {
        addElement("refreshToken", false)
        addElement("clientId", false)
        addElement("appId", false)
        addElement("instanceId", false)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        val StringSerializer = String.serializer()
        return arrayOf(StringSerializer, StringSerializer, StringSerializer, StringSerializer)
    }

    override fun serialize(encoder: Encoder, value: AuthTokenRefreshRequest) {
        val beginStructure = encoder.beginStructure(descriptor)
        beginStructure.encodeStringElement(descriptor, 0, value.refreshToken)
        beginStructure.encodeStringElement(descriptor, 1, value.clientId)
        beginStructure.encodeStringElement(descriptor, 2, value.appId)
        beginStructure.encodeStringElement(descriptor, 3, value.instanceId)
        beginStructure.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): AuthTokenRefreshRequest {
        val descriptor = this.descriptor
        val beginStructure = decoder.beginStructure(descriptor)
        var refreshToken: String? = null
        var clientId: String? = null
        var appId: String? = null
        var instanceId: String? = null
        // Bit i is set when index i is read. For example, receiving only refreshToken and appId
        // gives 0x1 or 0x4 = 0x5, and a complete object gives 0xF.
        var mask = 0
        var shouldContinue = true

        while (shouldContinue) {
            when (val index = beginStructure.decodeElementIndex(descriptor)) {
                -1 -> shouldContinue = false
                // If a key repeats, the later value overwrites the earlier one and its mask bit
                // stays set.
                0 -> { refreshToken = beginStructure.decodeStringElement(descriptor, 0); mask = mask or 0x1 }
                1 -> { clientId = beginStructure.decodeStringElement(descriptor, 1); mask = mask or 0x2 }
                2 -> { appId = beginStructure.decodeStringElement(descriptor, 2); mask = mask or 0x4 }
                3 -> { instanceId = beginStructure.decodeStringElement(descriptor, 3); mask = mask or 0x8 }
                else -> throw UnknownFieldException(index)
            }
        }
        beginStructure.endStructure(descriptor)
        // The mask of decoded fields is handed on so the constructor can report missing ones
        return AuthTokenRefreshRequest(mask, refreshToken, clientId, appId, instanceId, null)
    }
}
