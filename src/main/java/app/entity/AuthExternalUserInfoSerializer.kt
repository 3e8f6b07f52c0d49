/*
 * Converts AuthExternalUserInfo, which has one optional, nullable userId, to and from any
 * kotlinx.serialization format. deserialize reads elements by index until the decoder reports
 * done, then builds the object. serialize writes userId only when it is non-null or the format
 * asks for defaults.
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
import kotlinx.serialization.internal.StringSerializer

internal object AuthExternalUserInfoSerializer : GeneratedSerializer<AuthExternalUserInfo> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.AuthExternalUserInfo", this, 1).apply {
            // The true flag marks userId optional, so input without it decodes without error and
            // leaves it null.
            addElement("userId", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer.nullable,
        )

    override fun deserialize(decoder: Decoder): AuthExternalUserInfo {
        val input = decoder.beginStructure(descriptor)
        var userId: String? = null
        var keepReading = true
        while (keepReading) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> keepReading = false
                // An absent key and an explicit null both end as a null userId.
                0 -> userId = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer, userId)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return AuthExternalUserInfo(userId)
    }

    override fun serialize(encoder: Encoder, value: AuthExternalUserInfo) {
        val output = encoder.beginStructure(descriptor)
        // A null userId is left out unless defaults are forced, so a user with no id produces an
        // empty structure.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.userId != null) {
            output.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.userId)
        }
        output.endStructure(descriptor)
    }
}
