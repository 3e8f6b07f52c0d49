/*
 * Converts AuthTokenRefreshResponse to and from a structure with one optional key, tokenInfo,
 * which both directions handle through AuthTokenInfoEntitySerializer. The descriptor puts that
 * single element at index 0 and marks it optional, so a decoder may report it absent. deserialize
 * loops over the indices the decoder reports and then builds the response. serialize writes the
 * element unless it is null and the format skips defaults. The file-level suppressions and opt-in
 * let the code use the library's internal serializer types.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object AuthTokenRefreshResponseSerializer : GeneratedSerializer<AuthTokenRefreshResponse> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor(
            "com.pelnetec.talnenia.entity.AuthTokenRefreshResponse",
            this,
            1,
        ).apply {
            addElement("tokenInfo", true)
        }

    /**
     * Returned in descriptor order; the nullable wrapper lets tokenInfo arrive as an explicit
     * null.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            AuthTokenInfoEntitySerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): AuthTokenRefreshResponse {
        val serialDescriptor = this.descriptor
        val output = decoder.beginStructure(serialDescriptor)

        var tokenInfo: AuthTokenInfoEntity? = null

        var bitField = 0
        var shouldContinue = true
        while (shouldContinue) {
            // Any index other than 0 throws UnknownFieldException. DECODE_DONE ends the loop.
            when (val index = output.decodeElementIndex(serialDescriptor)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false

                0 -> {
                    bitField = bitField or 0x00000001
                    tokenInfo = output.decodeNullableSerializableElement(
                        serialDescriptor,
                        index,
                        AuthTokenInfoEntitySerializer,
                        tokenInfo,
                    )
                }

                else -> throw UnknownFieldException(index)
            }
        }

        output.endStructure(serialDescriptor)
        // An empty object yields a response with a null tokenInfo, because tokenInfo keeps its
        // initial value when index 0 never arrives.
        return AuthTokenRefreshResponse(tokenInfo)
    }

    override fun serialize(encoder: Encoder, value: AuthTokenRefreshResponse) {
        val serialDescriptor = this.descriptor
        val output = encoder.beginStructure(serialDescriptor)
        val tokenInfo = value.tokenInfo

        // A null tokenInfo is skipped unless the format encodes defaults, in which case an
        // explicit null is written.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || tokenInfo != null) {
            output.encodeNullableSerializableElement(serialDescriptor, 0, AuthTokenInfoEntitySerializer, tokenInfo)
        }
        output.endStructure(serialDescriptor)
    }
}
