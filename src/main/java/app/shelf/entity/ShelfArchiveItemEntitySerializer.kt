/*
 * Reads and writes a BookProgress as ten optional elements. Elements 0-4 are the client and remote
 * archive ids, data status, sync key and upload status; 5-9 are the chapter and bookmark lists,
 * title, start time and end time. The list serializers come from BookProgress.childSerializers by
 * element index through .value. deserialize passes the seen-element mask together with the first
 * five values to a BookProgress constructor, then sets the last five fields itself after resetting
 * any unseen ones. serialize hands the first five elements to CloudArchiveEntity.write and encodes
 * the rest here, so both halves must agree on index numbering.
 */
package app.shelf.entity

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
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

/**
 * Needed because the serializers read through .value are cast to concrete KSerializer and
 * DeserializationStrategy types.
 */
@Suppress("UNCHECKED_CAST")
@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object ShelfArchiveItemEntitySerializer : GeneratedSerializer<BookProgress> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.shelf.ShelfArchiveItemEntity", this, 10).apply {
            addElement("clientArchiveId", true)
            addElement("remoteArchiveId", true)
            addElement("dataStatus", true)
            addElement("syncKey", true)
            addElement("uploadStatus", true)
            addElement("archiveCoverList", true)
            addElement("matchedBooks", true)
            addElement("archiveName", true)
            addElement("createTime", true)
            addElement("lastUpdateTime", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Only entries 5 and 6 are read; each one is made nullable because both list elements can
        // be null.
        val lazySerializers = BookProgress.childSerializers
        return arrayOf(String.serializer(), String.serializer().nullable, Int.serializer(), Long.serializer(), Int.serializer(), (lazySerializers[5].value as KSerializer<Any>).nullable, (lazySerializers[6].value as KSerializer<Any>).nullable, String.serializer(), Long.serializer(), Long.serializer())
    }

    override fun deserialize(decoder: Decoder): BookProgress {
        var bitMask0: Int = 0
        val input = decoder.beginStructure(descriptor)
        // Looked up before the loop because branches 5 and 6 use it.
        val lazySerializers = BookProgress.childSerializers
        var clientArchiveId: String = ""
        var remoteArchiveId: String? = null
        var dataStatus: Int = 0
        var syncKey: Long = 0L
        var uploadStatus: Int = 0
        // chapters holds a list of strings, while bookmarks is kept as a list of unknown element
        // type and is assigned as it is.
        var chapters: List<String>? = null
        var bookmarks: List<*>? = null
        var title: String = ""
        var startTime: Long = 0L
        var endTime: Long = 0L
        var cont: Boolean = true
        while (cont) {
            val index: Int = input.decodeElementIndex(descriptor)
            when (index) {
                CompositeDecoder.DECODE_DONE -> cont = false
                0 -> {
                    clientArchiveId = input.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }
                1 -> {
                    remoteArchiveId = input.decodeNullableSerializableElement(descriptor, 1, String.serializer(), remoteArchiveId)
                    bitMask0 = bitMask0 or 2
                }
                2 -> {
                    dataStatus = input.decodeIntElement(descriptor, 2)
                    bitMask0 = bitMask0 or 4
                }
                3 -> {
                    syncKey = input.decodeLongElement(descriptor, 3)
                    bitMask0 = bitMask0 or 8
                }
                4 -> {
                    uploadStatus = input.decodeIntElement(descriptor, 4)
                    bitMask0 = bitMask0 or 16
                }
                5 -> {
                    // A null in the input leaves chapters null; the earlier value is passed as the
                    // old value for decoders that merge.
                    chapters = input.decodeNullableSerializableElement(descriptor, 5, lazySerializers[5].value as DeserializationStrategy<List<String>?>, chapters)
                    bitMask0 = bitMask0 or 32
                }
                6 -> {
                    bookmarks = input.decodeNullableSerializableElement(descriptor, 6, lazySerializers[6].value as DeserializationStrategy<List<*>?>, bookmarks)
                    bitMask0 = bitMask0 or 64
                }
                7 -> {
                    title = input.decodeStringElement(descriptor, 7)
                    bitMask0 = bitMask0 or 128
                }
                8 -> {
                    startTime = input.decodeLongElement(descriptor, 8)
                    bitMask0 = bitMask0 or 256
                }
                9 -> {
                    endTime = input.decodeLongElement(descriptor, 9)
                    bitMask0 = bitMask0 or 512
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        // The constructor applies the defaults of elements 0-4 from the mask
        val ret = BookProgress(bitMask0, clientArchiveId, remoteArchiveId, dataStatus, syncKey, uploadStatus)
        // An unseen list is reset to null, and title, startTime and endTime fall back to "" and
        // 0L, the same defaults serialize checks against.
        if ((bitMask0 and 32) == 0) {
            chapters = null
        }
        ret.chapters = chapters
        if ((bitMask0 and 64) == 0) {
            bookmarks = null
        }
        ret.bookmarks = bookmarks
        if ((bitMask0 and 128) == 0) {
            title = ""
        }
        ret.title = title
        if ((bitMask0 and 256) == 0) {
            startTime = 0L
        }
        ret.startTime = startTime
        if ((bitMask0 and 512) == 0) {
            endTime = 0L
        }
        ret.endTime = endTime
        return ret
    }

    override fun serialize(encoder: Encoder, value: BookProgress) {
        val output = encoder.beginStructure(descriptor)
        // Elements 0-4 are written by the shared writer
        com.pelnetec.talnenia.entity.shelf.CloudArchiveEntity.write(value, output, descriptor)
        val lazySerializers = BookProgress.childSerializers
        // A null list is written only when the format encodes defaults; otherwise it is omitted
        // and read back as null.
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.chapters != null) {
            output.encodeNullableSerializableElement(descriptor, 5, lazySerializers[5].value as KSerializer<List<*>>, value.chapters)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || value.bookmarks != null) {
            output.encodeNullableSerializableElement(descriptor, 6, lazySerializers[6].value as KSerializer<List<*>>, value.bookmarks)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.title != "") {
            output.encodeStringElement(descriptor, 7, value.title)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.startTime != 0L) {
            output.encodeLongElement(descriptor, 8, value.startTime)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || value.endTime != 0L) {
            output.encodeLongElement(descriptor, 9, value.endTime)
        }
        output.endStructure(descriptor)
    }
}
