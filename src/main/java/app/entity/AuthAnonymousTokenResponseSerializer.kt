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
 * Maps AuthAnonymousTokenResponse to and from seven elements; element indices tie together the
 * descriptor, childSerializers, each deserialize branch and each serialize call, so they must stay
 * in step.
 */
public object AuthAnonymousTokenResponseSerializer : GeneratedSerializer<AuthAnonymousTokenResponse> {

    /**
     * Every element is added as optional, so any key may be missing. access_token (0) and
     * accessToken (4) are separate elements that fill separate properties, and neither is copied
     * into the other.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.AuthAnonymousTokenResponse", this, 7).apply {
        addElement("access_token", true)
        addElement("token_type", true)
        addElement("expires_in", true)
        addElement("scope", true)
        addElement("accessToken", true)
        addElement("tokenType", true)
        addElement("expiresIn", true)
    }

    /**
     * The order matches the descriptor: the string elements accept null, while the two expiry
     * elements are plain longs.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer.nullable,
        StringSerializer.nullable,
        LongSerializer,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        LongSerializer)

    /**
     * Reads element indices until DECODE_DONE and puts each value into its own local. A key that
     * appears twice keeps the last value read, and any index outside 0..6 throws
     * UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): AuthAnonymousTokenResponse = decoder.decodeStructure(descriptor) {
        // Bit i records that element i was read; for example, scope is index 3, so reading it sets
        // 0x8.
        var seen = 0
        var accessTokenSnake: String? = null
        var tokenTypeSnake: String? = null
        var expiresInSnake = 0L
        var scope: String? = null
        var accessToken: String? = null
        var tokenType: String? = null
        var expiresIn = 0L

        while (true) {
            when (val index = decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    accessTokenSnake = decodeNullableSerializableElement(descriptor, 0, StringSerializer, accessTokenSnake)
                    seen = seen or 0x1
                }
                1 -> {
                    tokenTypeSnake = decodeNullableSerializableElement(descriptor, 1, StringSerializer, tokenTypeSnake)
                    seen = seen or 0x2
                }
                2 -> {
                    expiresInSnake = decodeLongElement(descriptor, 2)
                    seen = seen or 0x4
                }
                3 -> {
                    scope = decodeNullableSerializableElement(descriptor, 3, StringSerializer, scope)
                    seen = seen or 0x8
                }
                4 -> {
                    accessToken = decodeNullableSerializableElement(descriptor, 4, StringSerializer, accessToken)
                    seen = seen or 0x10
                }
                5 -> {
                    tokenType = decodeNullableSerializableElement(descriptor, 5, StringSerializer, tokenType)
                    seen = seen or 0x20
                }
                6 -> {
                    expiresIn = decodeLongElement(descriptor, 6)
                    seen = seen or 0x40
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // Only scope consults the bitmask. An absent scope becomes "", its constructor default,
        // while an explicit null stays null. Other absent strings stay null and absent expiries
        // stay 0, which matches their defaults.
        AuthAnonymousTokenResponse(
            accessTokenSnake = accessTokenSnake,
            tokenTypeSnake = tokenTypeSnake,
            expiresInSnake = expiresInSnake,
            scope = if ((seen and 0x8) == 0) "" else scope,
            accessToken = accessToken,
            tokenType = tokenType,
            expiresIn = expiresIn)

    }

    /**
     * Each element is written only when the format asks for defaults or the value differs from its
     * default; for example, expiresIn of 0 is left out unless defaults are encoded.
     */
    override fun serialize(encoder: Encoder, value: AuthAnonymousTokenResponse): Unit = encoder.encodeStructure(descriptor) {
        if (shouldEncodeElementDefault(descriptor, 0) || value.accessTokenSnake != null) {
            encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.accessTokenSnake)
        }
        if (shouldEncodeElementDefault(descriptor, 1) || value.tokenTypeSnake != null) {
            encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.tokenTypeSnake)
        }
        if (shouldEncodeElementDefault(descriptor, 2) || value.expiresInSnake != 0L) {
            encodeLongElement(descriptor, 2, value.expiresInSnake)
        }
        // Because scope defaults to "" rather than null, a null scope counts as non-default and is
        // written as null.
        if (shouldEncodeElementDefault(descriptor, 3) || value.scope != "") {
            encodeNullableSerializableElement(descriptor, 3, StringSerializer, value.scope)
        }
        if (shouldEncodeElementDefault(descriptor, 4) || value.accessToken != null) {
            encodeNullableSerializableElement(descriptor, 4, StringSerializer, value.accessToken)
        }
        if (shouldEncodeElementDefault(descriptor, 5) || value.tokenType != null) {
            encodeNullableSerializableElement(descriptor, 5, StringSerializer, value.tokenType)
        }
        if (shouldEncodeElementDefault(descriptor, 6) || value.expiresIn != 0L) {
            encodeLongElement(descriptor, 6, value.expiresIn)
        }
    }
}
