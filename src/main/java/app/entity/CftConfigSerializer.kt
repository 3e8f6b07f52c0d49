/*
 * Serializer for CftConfig with three elements: a required Int version, a required String config,
 * and an optional String opaqueVerifier that defaults to an empty string. Decoding accepts the
 * fields in any order and records which ones were present in a bit mask. It then checks that both
 * required bits are set before it constructs CftConfig. Encoding always writes version and config
 * and skips an empty opaqueVerifier unless the format encodes defaults, so an empty verifier
 * round-trips as absent.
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
import kotlinx.serialization.internal.throwMissingFieldException

object CftConfigSerializer : GeneratedSerializer<CftConfig> {

    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.CftConfig",
        CftConfigSerializer,
        3,
    ).apply {
        // Passing false makes version and config required, and their absence is caught by the 0x03
        // mask check after the loop.
        addElement("version", false)
        addElement("config", false)
        addElement("opaqueVerifier", true)
    }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        Int.serializer(),
        String.serializer(),
        String.serializer(),
    )

    override fun deserialize(decoder: Decoder): CftConfig {
        val input = decoder.beginStructure(descriptor)
        // One bit per field: 0x01 version, 0x02 config, 0x04 opaqueVerifier. All bits are read
        // after the loop.
        var bitMask = 0
        // These starting values are never returned for version or config, because a missing one
        // fails the mask check first.
        var version = 0
        var config = ""
        var opaqueVerifier = ""
        var decodeMore = true

        while (decodeMore) {
            when (val index = input.decodeElementIndex(descriptor)) {
                0 -> {
                    version = input.decodeIntElement(descriptor, 0)
                    bitMask = bitMask or 0x01
                }
                1 -> {
                    config = input.decodeStringElement(descriptor, 1)
                    bitMask = bitMask or 0x02
                }
                2 -> {
                    opaqueVerifier = input.decodeStringElement(descriptor, 2)
                    bitMask = bitMask or 0x04
                }
                CompositeDecoder.DECODE_DONE -> decodeMore = false
                else -> throw UnknownFieldException(index)
            }
        }

        input.endStructure(descriptor)
        // Example: input with only config gives bitMask 0x02, and 0x02 and 0x03 is 0x02, so
        // throwMissingFieldException reports version as missing. Input with both version and
        // config gives at least 0x03 and passes, whatever bit 0x04 holds.
        if ((bitMask and 0x03) != 0x03) {
            throwMissingFieldException(bitMask, 0x03, descriptor)
        }
        // An absent version or config is a missing-field error. An absent opaqueVerifier becomes "".
        return CftConfig(
            version = version,
            config = config,
            opaqueVerifier = if ((bitMask and 0x04) == 0) "" else opaqueVerifier,
        )
    }

    override fun serialize(encoder: Encoder, value: CftConfig) {
        val output = encoder.beginStructure(descriptor)
        output.encodeIntElement(descriptor, 0, value.version)
        output.encodeStringElement(descriptor, 1, value.config)
        // Example: an opaqueVerifier of "" is skipped by default. Decoding that output back sets
        // bitMask to 0x03, which restores "".
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.opaqueVerifier != "") {
            output.encodeStringElement(descriptor, 2, value.opaqueVerifier)
        }
        output.endStructure(descriptor)
    }
}
