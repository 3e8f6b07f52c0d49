/*
 * Serializer for RegisterEntity with one optional, nullable userId string. Decoding reads userId
 * if it is present and tracks whether it was seen. It then creates RegisterEntity through its
 * no-argument constructor and sets userId afterwards. Encoding writes userId only when it is
 * non-null or the format encodes defaults, so a null userId is written as absent.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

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
import com.pelnetec.talnenia.entity.RegisterEntity

object RegisterEntitySerializer : GeneratedSerializer<RegisterEntity> {

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.RegisterEntity",
        RegisterEntitySerializer,
        1,
    ).apply {
        // Because the element is optional, input without userId decodes successfully instead of
        // raising a missing-field error.
        addElement("userId", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer().nullable,
    )

    override fun deserialize(decoder: Decoder): RegisterEntity {
        val input = decoder.beginStructure(descriptor)
        var decodeMore = true
        var userIdSet = false
        var userId: String? = null

        while (decodeMore) {
            when (val index = input.decodeElementIndex(descriptor)) {
                0 -> {
                    // The nullable element call wraps the plain String serializer, so an explicit
                    // null in the input is accepted and stored as null.
                    userId = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), userId)
                    userIdSet = true
                }
                CompositeDecoder.DECODE_DONE -> decodeMore = false
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // In both branches the assigned value equals the decoded userId, which stays null when the
        // key was absent. Setting the property after construction replaces whatever the
        // no-argument constructor put there.
        return RegisterEntity().also { entity ->
            if (!userIdSet) {
                entity.userId = null
            } else {
                entity.userId = userId
            }
        }
    }

    override fun serialize(encoder: Encoder, value: RegisterEntity) {
        val output = encoder.beginStructure(descriptor)
        // A null userId is left out unless the format encodes defaults, so an absent key and a
        // null value produce the same output.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.userId != null) {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.userId)
        }
        output.endStructure(descriptor)
    }
}
