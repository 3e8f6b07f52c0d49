/*
 * Hand-written kotlinx.serialization serializer that reads and writes BindInfo as a structure of
 * three optional, nullable string elements: avatarPath, nickname and platformId. The descriptor
 * fixes each element's index, childSerializers lists one serializer per index in that same order,
 * and deserialize and serialize branch on those indices, so all of them must change together.
 * Decoding collects values in locals plus a bitmask of seen indices, then builds a BindInfo and
 * assigns its properties. Encoding omits null elements unless the format asks for defaults, which
 * matches the null that decoding gives an absent element.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.InternalSerializationApi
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
import com.pelnetec.talnenia.entity.BindInfo

object BindInfoSerializer : GeneratedSerializer<BindInfo> {
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.BindInfo",
        this,
        3
    ).apply {
        addElement("avatarPath", isOptional = true)
        addElement("nickname", isOptional = true)
        addElement("platformId", isOptional = true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
    )

    override fun deserialize(decoder: Decoder): BindInfo {
        val input = decoder.beginStructure(descriptor)
        var avatarPath: String? = null
        var nickname: String? = null
        var platformId: String? = null
        // Bit i is set once element i has been read; with three elements only bits 0 to 2 are
        // used.
        var seenMask = 0

        while (true) {
            when (val index = input.decodeElementIndex(descriptor)) {
                // DECODE_DONE ends the loop; an index outside 0 to 2 throws UnknownFieldException.
                CompositeDecoder.DECODE_DONE -> break
                0 -> {
                    avatarPath = input.decodeNullableSerializableElement(descriptor, 0, StringSerializer, avatarPath)
                    seenMask = seenMask or (1 shl 0)
                }
                1 -> {
                    nickname = input.decodeNullableSerializableElement(descriptor, 1, StringSerializer, nickname)
                    seenMask = seenMask or (1 shl 1)
                }
                2 -> {
                    platformId = input.decodeNullableSerializableElement(descriptor, 2, StringSerializer, platformId)
                    seenMask = seenMask or (1 shl 2)
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)

        return BindInfo().apply {
            // An element never seen is set to null; a seen element keeps its decoded value, which
            // may itself be null.
            this.avatarPath = if (seenMask and (1 shl 0)  == 0) null else avatarPath
            this.nickname = if (seenMask and (1 shl 1)  == 0) null else nickname
            this.platformId = if (seenMask and (1 shl 2)  == 0) null else platformId
        }
    }

    override fun serialize(encoder: Encoder, value: BindInfo) {
        val output = encoder.beginStructure(descriptor)
        // Null is treated as the default, so a null property is written only when the format
        // requests default values.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.avatarPath != null) {
            output.encodeNullableSerializableElement(descriptor, 0, StringSerializer, value.avatarPath)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.nickname != null) {
            output.encodeNullableSerializableElement(descriptor, 1, StringSerializer, value.nickname)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.platformId != null) {
            output.encodeNullableSerializableElement(descriptor, 2, StringSerializer, value.platformId)
        }
        output.endStructure(descriptor)
    }
}
