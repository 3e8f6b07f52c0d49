package entity.store.serializers

import com.pelnetec.talnenia.entity.store.BookFileDownloadEntity
import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializer of a file's download address as the server sends it, held in [Timestamp2] (label,
 * millis, zone): the wire form is [BookFileDownloadEntity]'s (downloadUrl, expiredin, fileId), read
 * and written by that entity's own serializer. A missing element keeps the entity's default ("" or 0).
 */
object BookFileDownloadEntitySerializer : KSerializer<Timestamp2> {
    private val entity = BookFileDownloadEntity.serializer()

    override val descriptor: SerialDescriptor = entity.descriptor

    override fun serialize(encoder: Encoder, value: Timestamp2) {
        entity.serialize(encoder, BookFileDownloadEntity().apply {
            downloadUrl = value.label
            expiredin = value.millis
            fileId = value.zone
        })
    }

    override fun deserialize(decoder: Decoder): Timestamp2 {
        val file = entity.deserialize(decoder)
        return Timestamp2().apply {
            label = file.downloadUrl
            millis = file.expiredin
            zone = file.fileId
        }
    }
}
