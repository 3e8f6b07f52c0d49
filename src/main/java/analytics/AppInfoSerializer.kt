/*
 * Converts AppInfo to and from any kotlinx.serialization format as three string elements. The
 * descriptor gives each element a fixed index from 0 to 2. childSerializers, serialize and
 * deserialize all use those same indices, so the order of the addElement calls must stay in step
 * with the encode calls and the decode branches. Decoding starts from a fresh AppInfo and
 * overwrites only the fields whose elements appear in the input.
 */
package analytics

import com.pelnetec.talnenia.analytics.AppInfo
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

/**
 * Serializer for [AppInfo]. All three elements are optional strings: an absent element keeps the
 * model's default "", and an empty string is only written when the format asks for defaults.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object AppInfoSerializer : GeneratedSerializer<AppInfo> {
    /**
     * The count 3 must equal the number of addElement calls below, and each element's index is the
     * position of its addElement call.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.analytics.AppInfo", this, 3).apply {
            // Passing true marks the element optional, so decoding accepts input where it is
            // missing instead of failing.
            addElement("appVersion", true)
            addElement("bundleID", true)
            addElement("sdkVersion", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer(), String.serializer())

    override fun serialize(encoder: Encoder, value: AppInfo) {
        encoder.encodeStructure(descriptor) {
            // Example: when the format does not ask for defaults, an appVersion of "" writes
            // nothing, while "1.2" writes element 0.
            if (shouldEncodeElementDefault(descriptor, 0) || value.appVersion != "") encodeStringElement(descriptor, 0, value.appVersion)
            if (shouldEncodeElementDefault(descriptor, 1) || value.bundleID != "") encodeStringElement(descriptor, 1, value.bundleID)
            if (shouldEncodeElementDefault(descriptor, 2) || value.sdkVersion != "") encodeStringElement(descriptor, 2, value.sdkVersion)
        }
    }

    override fun deserialize(decoder: Decoder): AppInfo {
        val result = AppInfo()
        decoder.decodeStructure(descriptor) {
            loop@ while (true) {
                // decodeElementIndex returns the next element found in the input, in whatever
                // order the input holds them; a repeated element is assigned again, so its last
                // value wins, and any index outside 0 to 2 throws UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> result.appVersion = decodeStringElement(descriptor, 0)
                    1 -> result.bundleID = decodeStringElement(descriptor, 1)
                    2 -> result.sdkVersion = decodeStringElement(descriptor, 2)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        return result
    }
}
