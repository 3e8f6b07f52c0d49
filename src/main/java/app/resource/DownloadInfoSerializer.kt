/*
 * Writes and reads DownloadInfo through kotlinx.serialization as a structure of nine optional
 * elements. The indices 0..8 are fixed by the order of the addElement calls. serialize writes an
 * element only when its value differs from the default ("" or 0), or when the format asks for
 * defaults. deserialize accepts the elements in any order and records each index it reads in a
 * bitmask. It then builds the result with the no-arg constructor and sets every property, either
 * to the decoded value or to its default. The descriptor, serialize, deserialize and
 * childSerializers must all agree on the same index for each field.
 */
package app.resource

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import com.pelnetec.talnenia.entity.resource.DownloadInfo

/**
 * The opt-in is required because GeneratedSerializer and PluginGeneratedSerialDescriptor are
 * internal serialization API.
 */
@OptIn(InternalSerializationApi::class)
object DownloadInfoSerializer : GeneratedSerializer<DownloadInfo> {
    /**
     * The serial name is the entity's full class name, and 9 is the element count, which must
     * equal the number of addElement calls below.
     */
    private val pluginDescriptor = PluginGeneratedSerialDescriptor(
        "com.pelnetec.talnenia.entity.resource.DownloadInfo",
        DownloadInfoSerializer,
        9
    )
    override val descriptor: SerialDescriptor get() = pluginDescriptor

    /**
     * The call order fixes indices 0..8. The true argument marks each element as optional, so
     * formats may omit it.
     */
    init { pluginDescriptor.addElement("fileId", true)
        pluginDescriptor.addElement("fileType", true)
        pluginDescriptor.addElement("fileDir", true)
        pluginDescriptor.addElement("actualFileName", true)
        pluginDescriptor.addElement("fileName", true)
        pluginDescriptor.addElement("md5", true)
        pluginDescriptor.addElement("downloadSize", true)
        pluginDescriptor.addElement("fileSize", true)
        pluginDescriptor.addElement("fileFormatVersion", true) }

    /**
     * Omits default values. For example, a value with fileId "a", fileSize 10 and everything else
     * at its default writes only elements 0 and 7, unless shouldEncodeElementDefault returns true.
     */
    override fun serialize(encoder: Encoder, value: DownloadInfo) {
        val composite = encoder.beginStructure(descriptor)
        val elementDesc0 = descriptor
        // Every element follows this pattern: ask the format whether defaults are wanted, then
        // compare the value against its default.
        val keydO = composite.shouldEncodeElementDefault(descriptor, 0)
        if (keydO || value.fileId != "") {
            composite.encodeStringElement(elementDesc0, 0, value.fileId)
        }
        val elementDesc1 = descriptor
        val keydO2 = composite.shouldEncodeElementDefault(descriptor, 1)
        if (keydO2 || value.fileType != "") {
            composite.encodeStringElement(elementDesc1, 1, value.fileType)
        }
        val elementDesc2 = descriptor
        val keydO3 = composite.shouldEncodeElementDefault(descriptor, 2)
        if (keydO3 || value.fileDir != "") {
            composite.encodeStringElement(elementDesc2, 2, value.fileDir)
        }
        val elementDesc3 = descriptor
        val keydO4 = composite.shouldEncodeElementDefault(descriptor, 3)
        if (keydO4 || value.actualFileName != "") {
            composite.encodeStringElement(elementDesc3, 3, value.actualFileName)
        }
        val elementDesc4 = descriptor
        val keydO5 = composite.shouldEncodeElementDefault(descriptor, 4)
        if (keydO5 || value.fileName != "") {
            composite.encodeStringElement(elementDesc4, 4, value.fileName)
        }
        val elementDesc5 = descriptor
        val keydO6 = composite.shouldEncodeElementDefault(descriptor, 5)
        if (keydO6 || value.md5 != "") {
            composite.encodeStringElement(elementDesc5, 5, value.md5)
        }
        val elementDesc6 = descriptor
        val keydO7 = composite.shouldEncodeElementDefault(descriptor, 6)
        // Long fields use 0L as their default and the Int field uses 0. A real size of 0 is
        // therefore left out just like an unset one.
        if (keydO7 || value.downloadSize != 0L) {
            composite.encodeLongElement(elementDesc6, 6, value.downloadSize)
        }
        val elementDesc7 = descriptor
        val keydO8 = composite.shouldEncodeElementDefault(descriptor, 7)
        if (keydO8 || value.fileSize != 0L) {
            composite.encodeLongElement(elementDesc7, 7, value.fileSize)
        }
        val elementDesc8 = descriptor
        val keydO9 = composite.shouldEncodeElementDefault(descriptor, 8)
        if (keydO9 || value.fileFormatVersion != 0) {
            composite.encodeIntElement(elementDesc8, 8, value.fileFormatVersion)
        }
        // endStructure must close the structure opened by beginStructure at the top.
        composite.endStructure(descriptor)
    }

    override fun deserialize(decoder: Decoder): DownloadInfo {
        val composite = decoder.beginStructure(descriptor)
        // The locals start at the same defaults that are used for missing elements.
        var fileId = ""
        var fileType = ""
        var fileDir = ""
        var actualFileName = ""
        var fileName = ""
        var md5 = ""
        var downloadSize = 0L
        var fileSize = 0L
        var fileFormatVersion = 0
        // Bit i is set once element i has been read. For example, input with only md5 and fileSize
        // sets bits 5 and 7, giving 32 + 128 = 160.
        var int = 0
        var _decodingO = true
        while (_decodingO) {
            // DECODE_DONE means the structure has ended; any index other than DECODE_DONE and 0..8 throws
            // UnknownFieldException.
            val elementIndex = composite.decodeElementIndex(descriptor)
            when (elementIndex) {
                // Only DECODE_DONE ends the loop. A repeated index simply overwrites the earlier
                // value.
                CompositeDecoder.DECODE_DONE -> { _decodingO = false }
                0 -> {
                    fileId = composite.decodeStringElement(descriptor, 0)
                    int = int or 1
                }
                1 -> {
                    fileType = composite.decodeStringElement(descriptor, 1)
                    int = int or 2
                }
                2 -> {
                    fileDir = composite.decodeStringElement(descriptor, 2)
                    int = int or 4
                }
                3 -> {
                    actualFileName = composite.decodeStringElement(descriptor, 3)
                    int = int or 8
                }
                4 -> {
                    fileName = composite.decodeStringElement(descriptor, 4)
                    // From index 4 on, the bit is written as a shift: 1 shl 4 = 16, up to 1 shl 8
                    // = 256.
                    int = int or (1 shl 4)
                }
                5 -> {
                    md5 = composite.decodeStringElement(descriptor, 5)
                    int = int or (1 shl 5)
                }
                6 -> {
                    downloadSize = composite.decodeLongElement(descriptor, 6)
                    int = int or (1 shl 6)
                }
                7 -> {
                    fileSize = composite.decodeLongElement(descriptor, 7)
                    int = int or (1 shl 7)
                }
                8 -> {
                    fileFormatVersion = composite.decodeIntElement(descriptor, 8)
                    int = int or (1 shl 8)
                }
                else -> throw UnknownFieldException(elementIndex)
            }
        }
        // Closes the structure before the object is built, so the decoder has consumed the whole
        // input for this value.
        composite.endStructure(descriptor)
        // Building the result this way requires DownloadInfo to have a no-arg constructor and
        // settable properties.
        val result = DownloadInfo()
        // When a bit is clear, the local still holds its initial default, so either branch assigns
        // the same value.
        if (int and 1 == 0) {
            result.fileId = ""
        } else {
            result.fileId = fileId
        }
        if (int and 2 == 0) {
            result.fileType = ""
        } else {
            result.fileType = fileType
        }
        if (int and 4 == 0) {
            result.fileDir = ""
        } else {
            result.fileDir = fileDir
        }
        if (int and 8 == 0) {
            result.actualFileName = ""
        } else {
            result.actualFileName = actualFileName
        }
        if (int and (1 shl 4) == 0) {
            result.fileName = ""
        } else {
            result.fileName = fileName
        }
        if (int and (1 shl 5) == 0) {
            result.md5 = ""
        } else {
            result.md5 = md5
        }
        if (int and (1 shl 6) == 0) {
            result.downloadSize = 0L
        } else {
            result.downloadSize = downloadSize
        }
        if (int and (1 shl 7) == 0) {
            result.fileSize = 0L
        } else {
            result.fileSize = fileSize
        }
        if (int and (1 shl 8) == 0) {
            result.fileFormatVersion = 0
        } else {
            result.fileFormatVersion = fileFormatVersion
        }
        return result
    }

    /**
     * Returns one serializer per element index, in descriptor order: six Strings, two Longs, one
     * Int.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOfNulls<KSerializer<*>>(9).apply {
            // A single String serializer instance is shared by indices 0 through 5.
            val stringSer: KSerializer<*> = String.serializer()
            this[0] = stringSer
            this[1] = stringSer
            this[2] = stringSer
            this[3] = stringSer
            this[4] = stringSer
            this[5] = stringSer
            this[6] = Long.serializer()
            this[7] = Long.serializer()
            this[8] = Int.serializer()
        } as Array<KSerializer<*>>
    }
}
