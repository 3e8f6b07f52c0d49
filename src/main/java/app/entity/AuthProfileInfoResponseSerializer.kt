/*
 * Implements the kotlinx.serialization GeneratedSerializer contract for AuthProfileInfoResponse,
 * which has a single optional, nullable userInfo element handled by UserInfoEntitySerializer. The
 * descriptor fixes the element's name and index, and deserialize and serialize both use that
 * index, so all three must stay aligned, with index 0 always meaning userInfo. Decoding loops over
 * element indices until the structure ends and then builds the response. Encoding writes userInfo
 * only when it is non-null or the format asks for defaults.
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
import com.pelnetec.talnenia.entity.UserInfoEntity

object AuthProfileInfoResponseSerializer : GeneratedSerializer<AuthProfileInfoResponse> {

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.AuthProfileInfoResponse",
        AuthProfileInfoResponseSerializer,
        1,
    ).apply {
        // Passing true marks userInfo as optional, so input without the key decodes to a response
        // whose userInfo is null instead of failing.
        addElement("userInfo", true)
    }

    /**
     * Child serializers are listed in descriptor order, and the nullable wrapper matches the
     * nullable userInfo property.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        UserInfoEntitySerializer.nullable,
    )

    override fun deserialize(decoder: Decoder): AuthProfileInfoResponse {
        val input = decoder.beginStructure(descriptor)
        var decodeMore = true
        var userInfo: UserInfoEntity? = null

        while (decodeMore) {
            // Index DECODE_DONE means the object has ended. Any index outside the descriptor throws.
            when (val index = input.decodeElementIndex(descriptor)) {
                // The returned value is assigned each time, so if the key repeats, the last
                // decoded value is kept. An explicit null in the input gives a null userInfo.
                0 -> userInfo = input.decodeNullableSerializableElement(
                    descriptor,
                    0,
                    UserInfoEntitySerializer,
                    userInfo,
                )
                CompositeDecoder.DECODE_DONE -> decodeMore = false
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // An absent userInfo and an explicitly null one both reach this line as null.
        return AuthProfileInfoResponse(userInfo)
    }

    override fun serialize(encoder: Encoder, value: AuthProfileInfoResponse) {
        val output = encoder.beginStructure(descriptor)
        // A null userInfo is left out unless the format encodes defaults, which matches the
        // optional flag, so the field round-trips as absent.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.userInfo != null) {
            output.encodeNullableSerializableElement(
                descriptor,
                0,
                UserInfoEntitySerializer,
                value.userInfo,
            )
        }
        output.endStructure(descriptor)
    }
}
