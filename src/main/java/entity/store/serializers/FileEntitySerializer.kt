/*
 * Converts FileEntity to and from a nine-element kotlinx.serialization structure, using the same
 * scheme for each element. serialize skips an element when it holds its default, unless the format
 * asks for defaults. deserialize collects elements in any order into locals and marks each one in
 * a nine-bit mask. After the structure ends, the entity is built with the defaults for unmarked
 * elements. Wire names do not always match property names: the downloadFileSize element is read
 * from and written to the fileSize property. The trial element is nullable and is handled through
 * a nullable Long serializer rather than a primitive call.
 */
@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

import com.pelnetec.talnenia.entity.store.FileEntity
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object FileEntitySerializer : GeneratedSerializer<FileEntity> {


    /**
     * Indexes 0 to 8 follow the addElement order, and every element is optional so that absent
     * input falls back to its default.
     */
    override val descriptor: SerialDescriptor =
            PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.FileEntity", this, 9).apply {
                addElement("resourceId", true)
                addElement("actualFileSize", true)
                addElement("downloadFileSize", true)
                addElement("fileFormatVersion", true)
                addElement("fileId", true)
                addElement("fileName", true)
                addElement("fileType", true)
                addElement("md5", true)
                addElement("trial", true)
            }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Index order must match the encode and decode calls. The last entry is nullable because
        // trial is a Long? and can carry null on the wire.
        return arrayOf(String.serializer(), Long.serializer(), Long.serializer(), Int.serializer(), 
                String.serializer(), String.serializer(), String.serializer(), String.serializer(), Long.serializer().nullable)
    }

    override fun serialize(encoder: Encoder, value: FileEntity) {
        val trial = value.trial
        val md5 = value.md5
        val fileType = value.fileType
        val fileName = value.fileName
        val fileId = value.fileId
        val fileFormatVersion = value.fileFormatVersion
        // The element named downloadFileSize takes its value from the fileSize property, and
        // deserialize stores it back into fileSize.
        val downloadFileSize = value.fileSize
        val actualFileSize = value.actualFileSize
        val resourceId = value.resourceId
        val descriptor = descriptor
        val compositeEncoder = encoder.beginStructure(descriptor)
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 0) || resourceId != "") {
            compositeEncoder.encodeStringElement(descriptor, 0, resourceId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 1) ||
                actualFileSize != 0L
        ) {
            compositeEncoder.encodeLongElement(descriptor, 1, actualFileSize)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 2) ||
                downloadFileSize != 0L
        ) {
            compositeEncoder.encodeLongElement(descriptor, 2, downloadFileSize)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 3) ||
                fileFormatVersion != 0
        ) {
            compositeEncoder.encodeIntElement(descriptor, 3, fileFormatVersion)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 4) || fileId != "") {
            compositeEncoder.encodeStringElement(descriptor, 4, fileId)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 5) || fileName != "") {
            compositeEncoder.encodeStringElement(descriptor, 5, fileName)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 6) ||
                fileType != ""
        ) {
            compositeEncoder.encodeStringElement(descriptor, 6, fileType)
        }
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 7) || md5 != "") {
            compositeEncoder.encodeStringElement(descriptor, 7, md5)
        }
        // trial is written when it is null or non-zero, so only a trial of exactly 0L is left out
        // when the format does not force defaults.
        if (compositeEncoder.shouldEncodeElementDefault(descriptor, 8) || trial == null ||
                trial != 0L
        ) {
            compositeEncoder.encodeNullableSerializableElement(descriptor, 8,
                    Long.serializer(), trial)
        }
        compositeEncoder.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): FileEntity {
        var field: Int
        val compositeDecoder = decoder.beginStructure(descriptor)
        // Bit n is set once element n has been read
        var seen = 0
        var resourceId = ""
        var fileId = ""
        var fileName = ""
        var fileType = ""
        var fileFormatVersion = 0
        var downloadFileSize = 0L
        var actualFileSize = 0L
        var md5 = ""
        // Unlike the other locals, trial starts as null because its element is nullable.
        var trial: Long? = null
        var loop = true
        while (loop) {
            // -1 is CompositeDecoder.DECODE_DONE and ends the loop. Any index past 8 throws
            // UnknownFieldException, and a repeated index overwrites the earlier value.
            field = compositeDecoder.decodeElementIndex(descriptor)
            when (field) {
                -1 -> loop = false
                0 -> {
                    resourceId = compositeDecoder.decodeStringElement(descriptor, 0)
                    seen = seen or 1
                }
                1 -> {
                    actualFileSize = compositeDecoder.decodeLongElement(descriptor, 1)
                    seen = seen or 2
                }
                2 -> {
                    downloadFileSize = compositeDecoder.decodeLongElement(descriptor, 2)
                    seen = seen or 4
                }
                3 -> {
                    fileFormatVersion = compositeDecoder.decodeIntElement(descriptor, 3)
                    seen = seen or 8
                }
                4 -> {
                    fileId = compositeDecoder.decodeStringElement(descriptor, 4)
                    seen = seen or 16
                }
                5 -> {
                    fileName = compositeDecoder.decodeStringElement(descriptor, 5)
                    seen = seen or 32
                }
                6 -> {
                    fileType = compositeDecoder.decodeStringElement(descriptor, 6)
                    seen = seen or 64
                }
                7 -> {
                    md5 = compositeDecoder.decodeStringElement(descriptor, 7)
                    seen = seen or 128
                }
                8 -> {
                    // The trial decoded so far is passed in as the previous value for this
                    // element.
                    trial = compositeDecoder.decodeNullableSerializableElement(
                        descriptor, 8, Long.serializer(), trial
                    )
                    seen = seen or 256
                }
                else -> throw UnknownFieldException(field)
            }
        }
        compositeDecoder.endStructure(descriptor)
        // For example, input holding only fileId and md5 gives seen = 16 or 128 = 144. resourceId
        // and the other unmarked strings become "", and fileSize becomes 0L.
        return FileEntity().also { _entity ->
            _entity.resourceId = if (seen and 1 == 0) "" else resourceId
            _entity.actualFileSize = if (seen and 2 == 0) 0L else actualFileSize
            _entity.fileSize = if (seen and 4 == 0) 0L else downloadFileSize
            _entity.fileFormatVersion = if (seen and 8 == 0) 0 else fileFormatVersion
            _entity.fileId = if (seen and 16 == 0) "" else fileId
            _entity.fileName = if (seen and 32 == 0) "" else fileName
            _entity.fileType = if (seen and 64 == 0) "" else fileType
            _entity.md5 = if (seen and 128 == 0) "" else md5
            // An absent trial becomes 0L, while a trial element that decoded as null stays null.
            _entity.trial = if (seen and 256 == 0) 0L else trial
        }
    }
}
