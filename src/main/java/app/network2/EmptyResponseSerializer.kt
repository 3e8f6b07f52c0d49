/*
 * Serializes EmptyResponse as a structure with no elements. Decoding accepts only an empty
 * structure and returns a new EmptyResponse; encoding opens and closes a structure and writes
 * nothing between.
 */
package app.network2

import com.pelnetec.talnenia.network.EmptyResponse
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object EmptyResponseSerializer : GeneratedSerializer<EmptyResponse> {
    /**
     * Zero elements, so there are no indices for the decoder to map keys to.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.network.EmptyResponse", EmptyResponseSerializer, 0)

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf()
    }

    override fun deserialize(decoder: Decoder): EmptyResponse {
        val input = decoder.beginStructure(descriptor)

        // Any index other than DECODE_DONE throws; whether an unknown JSON key gets this far
        // depends on the decoder, for example Json's ignoreUnknownKeys.
        while (true) {
            val index = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> break
                else -> throw UnknownFieldException(index)
            }
        }

        // Closes the structure opened above; each call then returns a fresh instance.
        input.endStructure(descriptor)
        return EmptyResponse()
    }
    override fun serialize(encoder: Encoder, `value`: EmptyResponse) {
        val output = encoder.beginStructure(descriptor)
        output.endStructure(descriptor)
    }
}
