// The serializer reaches the serialization library's published internal classes directly.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package app.entity

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Maps DeviceCredentialChallengeResponse to three optional elements: two nullable strings whose
 * default is "" and a long expiry whose default is 0.
 */
public object DeviceCredentialChallengeResponseSerializer : GeneratedSerializer<DeviceCredentialChallengeResponse> {

    /**
     * Indices 0 to 2 must line up with childSerializers, the deserialize branches and the
     * serialize calls.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.DeviceCredentialChallengeResponse", this, 3).apply {
        addElement("challengeId", true)
        addElement("challenge", true)
        addElement("expiresIn", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer.nullable,
        StringSerializer.nullable,
        LongSerializer)

    /**
     * Reads elements until DECODE_DONE, setting one seen bit per index read (0x1, 0x2, 0x4). Any
     * other index throws UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): DeviceCredentialChallengeResponse = decoder.decodeStructure(descriptor) {
        var seen = 0
        var challengeId: String? = null
        var challenge: String? = null
        var expiresIn = 0L

        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    challengeId = decodeNullableSerializableElement(descriptor, 0, StringSerializer, challengeId)
                    seen = seen or 0x1
                }
                1 -> {
                    challenge = decodeNullableSerializableElement(descriptor, 1, StringSerializer, challenge)
                    seen = seen or 0x2
                }
                2 -> {
                    expiresIn = decodeLongElement(descriptor, 2)
                    seen = seen or 0x4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // An absent challengeId or challenge becomes "", but an explicit null is kept. For
        // example, {"challenge":null} gives challengeId "", challenge null and expiresIn 0.
        DeviceCredentialChallengeResponse(
            challengeId = if ((seen and 0x1) == 0) "" else challengeId,
            challenge = if ((seen and 0x2) == 0) "" else challenge,
            expiresIn = expiresIn)

    }

    /**
     * Values equal to their defaults ("" or 0) are omitted unless the format encodes defaults, and
     * a null string is still written because it differs from "".
     */
    override fun serialize(encoder: Encoder, value: DeviceCredentialChallengeResponse): Unit = encoder.encodeStructure(descriptor) {
        if (shouldEncodeElementDefault(descriptor, 0) || value.challengeId != "") {
            encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.challengeId)
        }
        if (shouldEncodeElementDefault(descriptor, 1) || value.challenge != "") {
            encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.challenge)
        }
        if (shouldEncodeElementDefault(descriptor, 2) || value.expiresIn != 0L) {
            encodeLongElement(descriptor, 2, value.expiresIn)
        }
    }
}
