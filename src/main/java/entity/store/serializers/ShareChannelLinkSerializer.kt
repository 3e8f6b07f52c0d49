// The plugin's descriptor and primitive serializers are internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package entity.store.serializers

import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Reads and writes Credit values under the serial name of ShareChannelLink as two required string
 * elements, channel at index 0 and url at index 1.
 */
object ShareChannelLinkSerializer : GeneratedSerializer<Credit> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ShareChannelLink", this, 2)
            .also {
                // false marks the element as required, so input without it ends in
                // MissingFieldException rather than taking a default.
                it.addElement("channel", false)
                it.addElement("url", false)
            }

    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(StringSerializer, StringSerializer)

    /**
     * Both elements are written in index order every time, with no default check, because neither
     * has a default.
     */
    override fun serialize(encoder: Encoder, value: Credit) {
        val url = value.url
        val channel = value.channel

        with(encoder.beginStructure(descriptor)) {
            encodeStringElement(descriptor, 0, channel)
            encodeStringElement(descriptor, 1, url)
            endStructure(descriptor)
        }
    }

    /**
     * Keys may arrive in either order; any index other than 0, 1 or DECODE_DONE throws
     * UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): Credit {
        var bitMask0 = 0

        var url: String? = null

        var channel: String? = null

        with(decoder.beginStructure(descriptor)) {
            var shouldContinue = true
            while (shouldContinue) {
                when (val elementIndex = decodeElementIndex(descriptor)) {
                    0 -> {
                        channel = decodeStringElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0x1
                    }
                    1 -> {
                        url = decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 0x2
                    }
                    CompositeDecoder.DECODE_DONE -> shouldContinue = false
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            endStructure(descriptor)
            // The null checks run after the loop with channel first, so input lacking both keys
            // reports channel; each exception carries the field name and the descriptor's serial
            // name.
            return Credit(
                channel.let { it ?: throw MissingFieldException("channel", descriptor.serialName) },
                url.let { it ?: throw MissingFieldException("url", descriptor.serialName) }
            )
        }
    }
}
