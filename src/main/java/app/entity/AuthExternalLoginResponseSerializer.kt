/*
 * Converts an AuthExternalLoginResponse to and from three keys: tokenInfo, userInfo and isNewUser.
 * Each key is nullable and optional. The descriptor fixes element indices 0–2, and serialize,
 * childSerializers and deserialize all address elements by those indices, so the four must change
 * together. Nested objects go through AuthTokenInfoEntitySerializer and
 * AuthExternalUserInfoSerializer, and the flag goes through the built-in Boolean serializer.
 */
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object AuthExternalLoginResponseSerializer : GeneratedSerializer<AuthExternalLoginResponse> {
    /**
     * Element order here is the index order that every encode call, every entry of
     * childSerializers and every branch of the decode switch relies on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.AuthExternalLoginResponse", this, 3).apply {
            addElement("tokenInfo", isOptional = true)
            addElement("userInfo", isOptional = true)
            addElement("isNewUser", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: AuthExternalLoginResponse) {
        val isNewUser = value.isNewUser
        val userInfo = value.userInfo
        val tokenInfo = value.tokenInfo
        val output = encoder.beginStructure(descriptor)

        // A null element is left out unless the format asks for defaults to be written. For
        // example, tokenInfo = null with defaults off writes no tokenInfo key at all.
        if (output.shouldEncodeElementDefault(descriptor, 0) || tokenInfo != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                0,
                AuthTokenInfoEntitySerializer,
                tokenInfo
            )
        }

        if (output.shouldEncodeElementDefault(descriptor, 1) || userInfo != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                1,
                AuthExternalUserInfoSerializer,
                userInfo
            )
        }

        // isNewUser follows the same rule, so false is written while null is skipped.
        if (output.shouldEncodeElementDefault(descriptor, 2) || isNewUser != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                2,
                Boolean.serializer(),
                isNewUser
            )
        }

        output.endStructure(descriptor)
    }

    /**
     * Each entry is wrapped in nullable to match the optional, null-defaulted elements, in the
     * same order as the descriptor.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf<KSerializer<*>>(
            AuthTokenInfoEntitySerializer.nullable,
            AuthExternalUserInfoSerializer.nullable,
            Boolean.serializer().nullable
        )

    /**
     * Reads keys in whatever order the input gives and stores each into its own local. Each index
     * read sets bit 1, 2 or 4 of mask0, and the response is then built from the locals directly.
     */
    override fun deserialize(decoder: Decoder): AuthExternalLoginResponse {
        var mask0 = 0
        var tokenInfo: AuthTokenInfoEntity? = null
        var userInfo: AuthExternalUserInfo? = null
        var isNewUser: Boolean? = null
        var done = true
        val input = decoder.beginStructure(descriptor)

        // Runs while done is true. A DECODE_DONE from decodeElementIndex marks the end of the object and
        // sets it false.
        while (done) {
            val index = input.decodeElementIndex(descriptor)

            // Any index other than DECODE_DONE or 0–2 reaches the else branch and throws
            // UnknownFieldException.
            when (index) {
                CompositeDecoder.DECODE_DONE -> done = false

                0 -> {
                    // A repeated key is decoded again, and the result replaces the local.
                    tokenInfo = input.decodeNullableSerializableElement(
                        descriptor,
                        0,
                        AuthTokenInfoEntitySerializer,
                        tokenInfo
                    )
                    mask0 = mask0 or 1
                }

                1 -> {
                    userInfo = input.decodeNullableSerializableElement(
                        descriptor,
                        1,
                        AuthExternalUserInfoSerializer,
                        userInfo
                    )
                    mask0 = mask0 or 2
                }

                2 -> {
                    isNewUser = input.decodeNullableSerializableElement(
                        descriptor,
                        2,
                        Boolean.serializer(),
                        isNewUser
                    )
                    mask0 = mask0 or 4
                }

                else -> throw UnknownFieldException(index)
            }
        }

        // endStructure follows the loop so the decoder finishes the object before the response is
        // built.
        input.endStructure(descriptor)
        // Every field is optional, so an element that was not read keeps its null default.
        return AuthExternalLoginResponse(tokenInfo, userInfo, isNewUser)
    }
}
