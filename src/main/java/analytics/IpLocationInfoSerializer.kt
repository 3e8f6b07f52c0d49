/*
 * Converts IpLocationInfo to and from any kotlinx.serialization format as six elements: a string
 * id, latitude and longitude as doubles, and country, region and city as strings. Indices 0 to 5
 * tie the descriptor, childSerializers, serialize and deserialize together, so adding or
 * reordering a field means changing all four in step. Decoding fills a freshly built
 * IpLocationInfo one field at a time as its elements arrive.
 */
package analytics

import com.pelnetec.talnenia.analytics.IpLocationInfo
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
 * Serializer for [IpLocationInfo]. Every element is optional: an absent element keeps the model's
 * default ("" or 0.0), and a default value is only written when the format asks for defaults.
 */
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object IpLocationInfoSerializer : GeneratedSerializer<IpLocationInfo> {
    /**
     * The count 6 must equal the number of addElement calls below, and each element's index is the
     * position of its addElement call.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.analytics.IpLocationInfo", this, 6).apply {
            addElement("id", true)
            addElement("latitude", true)
            addElement("longitude", true)
            addElement("country", true)
            addElement("region", true)
            addElement("city", true)
        }

    /**
     * The order follows the descriptor's indices: indices 1 and 2 are Double, and the rest are
     * String.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        String.serializer(), Double.serializer(), Double.serializer(),
        String.serializer(), String.serializer(), String.serializer(),
    )

    override fun serialize(encoder: Encoder, value: IpLocationInfo) {
        encoder.encodeStructure(descriptor) {
            if (shouldEncodeElementDefault(descriptor, 0) || value.id != "") encodeStringElement(descriptor, 0, value.id)
            // A latitude equal to 0.0 is left out unless the format asks for defaults; for
            // example, 51.5 always writes element 1. The same holds for longitude on the next
            // line.
            if (shouldEncodeElementDefault(descriptor, 1) || value.latitude != 0.0) encodeDoubleElement(descriptor, 1, value.latitude)
            if (shouldEncodeElementDefault(descriptor, 2) || value.longitude != 0.0) encodeDoubleElement(descriptor, 2, value.longitude)
            if (shouldEncodeElementDefault(descriptor, 3) || value.country != "") encodeStringElement(descriptor, 3, value.country)
            if (shouldEncodeElementDefault(descriptor, 4) || value.region != "") encodeStringElement(descriptor, 4, value.region)
            if (shouldEncodeElementDefault(descriptor, 5) || value.city != "") encodeStringElement(descriptor, 5, value.city)
        }
    }

    override fun deserialize(decoder: Decoder): IpLocationInfo {
        val result = IpLocationInfo()
        decoder.decodeStructure(descriptor) {
            loop@ while (true) {
                // Elements can arrive in any order, and a repeated one overwrites the field again.
                // An index outside 0 to 5 throws UnknownFieldException.
                when (val index = decodeElementIndex(descriptor)) {
                    CompositeDecoder.DECODE_DONE -> break@loop
                    0 -> result.id = decodeStringElement(descriptor, 0)
                    // Element 1 is read as a Double, matching the serializer given at that index
                    // in childSerializers.
                    1 -> result.latitude = decodeDoubleElement(descriptor, 1)
                    2 -> result.longitude = decodeDoubleElement(descriptor, 2)
                    3 -> result.country = decodeStringElement(descriptor, 3)
                    4 -> result.region = decodeStringElement(descriptor, 4)
                    5 -> result.city = decodeStringElement(descriptor, 5)
                    else -> throw UnknownFieldException(index)
                }
            }
        }
        // Example: input holding only latitude 1.5 and city "Oslo" returns id "", longitude 0.0,
        // and empty country and region.
        return result
    }
}
