package entity.store.serializers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.descriptors.element
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.encoding.decodeStructure
import kotlinx.serialization.encoding.encodeStructure

/**
 * Serializer of a file's download address as the server sends it (downloadUrl, expiredin, fileId),
 * held in [Timestamp2] (label, millis, zone). Every element is optional; a missing one keeps the
 * default of the no-arg constructor ("" or 0).
 */
object BookFileDownloadEntitySerializer : KSerializer<Timestamp2> {
    override val descriptor: SerialDescriptor =
        buildClassSerialDescriptor("com.pelnetec.talnenia.entity.store.BookFileDownloadEntity") {
            element<String>("downloadUrl", isOptional = true)
            element<Long>("expiredin", isOptional = true)
            element<String>("fileId", isOptional = true)
        }

    override fun serialize(encoder: Encoder, value: Timestamp2) {
        encoder.encodeStructure(descriptor) {
            if (shouldEncodeElementDefault(descriptor, 0) || value.label != "") {
                encodeStringElement(descriptor, 0, value.label)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || value.millis != 0L) {
                encodeLongElement(descriptor, 1, value.millis)
            }
            if (shouldEncodeElementDefault(descriptor, 2) || value.zone != "") {
                encodeStringElement(descriptor, 2, value.zone)
            }
        }
    }

    override fun deserialize(decoder: Decoder): Timestamp2 {
        val value = Timestamp2()
        decoder.decodeStructure(descriptor) {
            while (true) {
                when (val index = decodeElementIndex(descriptor)) {
                    0 -> value.label = decodeStringElement(descriptor, 0)
                    1 -> value.millis = decodeLongElement(descriptor, 1)
                    2 -> value.zone = decodeStringElement(descriptor, 2)
                    CompositeDecoder.DECODE_DONE -> break
                    else -> throw kotlinx.serialization.SerializationException("Unexpected index $index")
                }
            }
        }
        return value
    }
}
