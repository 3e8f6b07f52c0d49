/*
 * Serializer for SystemParamEntity, whose name, language and value are all optional strings that
 * default to empty. Decoding reads the fields in any order into locals and marks each one it sees
 * in a bit mask. After the structure ends, it fills a newly constructed SystemParamEntity through
 * its mutable properties. Encoding leaves out each empty string unless the format encodes
 * defaults, so empty fields are written as absent and read back as empty.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import com.pelnetec.talnenia.entity.SystemParamEntity

object SystemParamEntitySerializer : GeneratedSerializer<SystemParamEntity> {

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.SystemParamEntity",
        SystemParamEntitySerializer,
        3,
    ).apply {
        // All three elements are optional, so no combination of missing keys fails, and no
        // required-field check follows the loop.
        addElement("name", true)
        addElement("language", true)
        addElement("value", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(),
        String.serializer(),
        String.serializer(),
    )

    override fun deserialize(decoder: Decoder): SystemParamEntity {
        val input = decoder.beginStructure(descriptor)
        // Bits 0x01, 0x02 and 0x04 record name, language and value, in descriptor order.
        var bitMask = 0
        var name = ""
        var language = ""
        var value = ""
        var decodeMore = true

        while (decodeMore) {
            when (val index = input.decodeElementIndex(descriptor)) {
                0 -> {
                    name = input.decodeStringElement(descriptor, 0)
                    bitMask = bitMask or 0x01
                }
                1 -> {
                    language = input.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0x02
                }
                2 -> {
                    value = input.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 0x04
                }
                CompositeDecoder.DECODE_DONE -> decodeMore = false
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // Each property gets its decoded string when its bit is set and "" otherwise. Example:
        // input with only language "en" gives bitMask 0x02, so language is "en" and name and value
        // are empty.
        return SystemParamEntity().also { entity ->
            entity.name = if ((bitMask and 0x01) == 0) "" else name
            entity.language = if ((bitMask and 0x02) == 0) "" else language
            entity.value = if ((bitMask and 0x04) == 0) "" else value
        }
    }

    override fun serialize(encoder: Encoder, value: SystemParamEntity) {
        val output = encoder.beginStructure(descriptor)
        // The three checks are independent, so an entity whose fields are all empty serializes as
        // an empty structure unless defaults are encoded.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.name != "") {
            output.encodeStringElement(descriptor, 0, value.name)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.language != "") {
            output.encodeStringElement(descriptor, 1, value.language)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.value != "") {
            output.encodeStringElement(descriptor, 2, value.value)
        }
        output.endStructure(descriptor)
    }
}
