/*
 * Maps a DownloadTask to and from a keyed structure of sixteen optional elements, one per task
 * property. The descriptor, childSerializers and the when branches of deserialize must keep the
 * same index order, because positions, not names, tie each key to a property: the key at index 0
 * fills progressPercent, index 13 fills state, and so on. Decoding collects values into locals,
 * records each index it sees in a bit mask and fills defaults for the rest. Encoding skips any
 * value equal to its default unless the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import app.constants.DownloadState
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.EnumSerializer
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import com.pelnetec.talnenia.entity.DownloadDataEntity

/**
 * Has no mutable fields; all decoding state lives in locals of each call, and the shared
 * descriptor and stateSerializer are never reassigned.
 */
object DownloadDataEntitySerializer : GeneratedSerializer<DownloadTask> {
    /** The serializer of state (index 13): the DownloadState constant by name. */
    private val stateSerializer = EnumSerializer("app.constants.DownloadState", DownloadState.values())

    /**
     * Sixteen elements, indices 0 to 15, each added with isOptional true so a format may leave any
     * of them out; the count passed to the constructor has to match the number of addElement
     * calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.DownloadDataEntity", this, 16).apply {
            // These strings are the keys written to and read from the encoded form; renaming one
            // changes the format, not the DownloadTask property its index maps to.
            addElement("id", true)
            addElement("resourceId", true)
            addElement("resourceTypeId", true)
            addElement("downloadSize", true)
            addElement("actualFileSize", true)
            addElement("fileSize", true)
            addElement("fileFormatVersion", true)
            addElement("fileId", true)
            addElement("fileName", true)
            addElement("actualFileName", true)
            addElement("fileDir", true)
            addElement("fileType", true)
            addElement("md5", true)
            // downloadStatus at index 13 is the only element that is neither a number nor a
            // string; it goes through stateSerializer in both directions.
            addElement("downloadStatus", true)
            addElement("createTime", true)
            addElement("lastUpdateTime", true)
        }

    /**
     * Indices 7 to 12 accept null. Index 13 uses stateSerializer.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer,
        StringSerializer,
        StringSerializer,
        LongSerializer,
        LongSerializer,
        LongSerializer,
        IntSerializer,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        StringSerializer.nullable,
        stateSerializer,
        LongSerializer,
        LongSerializer,
    )

    /**
     * Opens the structure, reads element indices until DECODE_DONE, closes the structure and only
     * then builds the task from the collected locals.
     */
    override fun deserialize(decoder: Decoder): DownloadTask {
        val serialDescriptor = this.descriptor
        val output = decoder.beginStructure(serialDescriptor)

        // The locals hold values as they arrive; the nullable strings start at null, not at the ""
        // that an absent key finally gets.
        var progressPercent = 0
        var url = ""
        var name = ""
        var totalSize = 0L
        var downloadedSize = 0L
        var speed = 0L
        var retryCount = 0
        var description: String? = null
        var filePath: String? = null
        var fileName: String? = null
        var sourceUrl: String? = null
        var md5: String? = null
        var errorMessage: String? = null
        var state = DownloadState.EMPTY
        var createTime = 0L
        var updateTime = 0L

        // Bit n is set when index n arrives, so after the loop the mask records which keys were
        // present; an input with only id and downloadStatus ends with 0x00000001 or 0x00002000,
        // which is 0x00002001.
        var bitField = 0
        var shouldContinue = true
        while (shouldContinue) {
            // DECODE_DONE ends the loop. An index above 15 throws UnknownFieldException.
            when (val index = output.decodeElementIndex(serialDescriptor)) {
                CompositeDecoder.DECODE_DONE -> shouldContinue = false

                0 -> {
                    bitField = bitField or 0x00000001
                    progressPercent = output.decodeIntElement(serialDescriptor, index)
                }

                1 -> {
                    bitField = bitField or 0x00000002
                    url = output.decodeStringElement(serialDescriptor, index)
                }

                2 -> {
                    bitField = bitField or 0x00000004
                    name = output.decodeStringElement(serialDescriptor, index)
                }

                3 -> {
                    bitField = bitField or 0x00000008
                    totalSize = output.decodeLongElement(serialDescriptor, index)
                }

                4 -> {
                    bitField = bitField or 0x00000010
                    downloadedSize = output.decodeLongElement(serialDescriptor, index)
                }

                5 -> {
                    bitField = bitField or 0x00000020
                    speed = output.decodeLongElement(serialDescriptor, index)
                }

                6 -> {
                    bitField = bitField or 0x00000040
                    retryCount = output.decodeIntElement(serialDescriptor, index)
                }

                7 -> {
                    bitField = bitField or 0x00000080
                    // An explicit null is accepted here and kept as null in the local until the
                    // task is built.
                    description = output.decodeNullableSerializableElement(
                        serialDescriptor,
                        index,
                        StringSerializer,
                        description,
                    )
                }

                8 -> {
                    bitField = bitField or 0x00000100
                    filePath = output.decodeNullableSerializableElement(
                        serialDescriptor,
                        index,
                        StringSerializer,
                        filePath,
                    )
                }

                9 -> {
                    bitField = bitField or 0x00000200
                    fileName = output.decodeNullableSerializableElement(
                        serialDescriptor,
                        index,
                        StringSerializer,
                        fileName,
                    )
                }

                10 -> {
                    bitField = bitField or 0x00000400
                    sourceUrl = output.decodeNullableSerializableElement(
                        serialDescriptor,
                        index,
                        StringSerializer,
                        sourceUrl,
                    )
                }

                11 -> {
                    bitField = bitField or 0x00000800
                    md5 = output.decodeNullableSerializableElement(
                        serialDescriptor,
                        index,
                        StringSerializer,
                        md5,
                    )
                }

                12 -> {
                    bitField = bitField or 0x00001000
                    errorMessage = output.decodeNullableSerializableElement(
                        serialDescriptor,
                        index,
                        StringSerializer,
                        errorMessage,
                    )
                }

                13 -> {
                    bitField = bitField or 0x00002000
                    // The state is read through stateSerializer, which matches DownloadState
                    // constants by name, so a name outside DownloadState.values() makes decoding
                    // fail.
                    state = output.decodeSerializableElement(
                        serialDescriptor,
                        index,
                        stateSerializer,
                        state,
                    )
                }

                14 -> {
                    bitField = bitField or 0x00004000
                    createTime = output.decodeLongElement(serialDescriptor, index)
                }

                15 -> {
                    bitField = bitField or 0x00008000
                    updateTime = output.decodeLongElement(serialDescriptor, index)
                }

                else -> throw UnknownFieldException(index)
            }
        }

        // Runs only after DECODE_DONE, so every element has been consumed before the task is
        // built.
        output.endStructure(serialDescriptor)
        // Builds the task with its no-argument constructor and sets each property from the mask: a
        // set bit takes the decoded local and a clear bit takes the default. With the mask
        // 0x00002001 from the example above, progressPercent and state take decoded values and the
        // other fourteen take defaults.
        return DownloadTask().apply {
            this.progressPercent = if (bitField and 0x00000001 == 0) 0 else progressPercent
            this.url = if (bitField and 0x00000002 == 0) "" else url
            this.name = if (bitField and 0x00000004 == 0) "" else name
            this.totalSize = if (bitField and 0x00000008 == 0) 0L else totalSize
            this.downloadedSize = if (bitField and 0x00000010 == 0) 0L else downloadedSize
            this.speed = if (bitField and 0x00000020 == 0) 0L else speed
            this.retryCount = if (bitField and 0x00000040 == 0) 0 else retryCount
            // For indices 7 to 12, a missing key or an explicit null becomes "".
            this.description = if (bitField and 0x00000080 == 0) "" else description ?: ""
            this.filePath = if (bitField and 0x00000100 == 0) "" else filePath ?: ""
            this.fileName = if (bitField and 0x00000200 == 0) "" else fileName ?: ""
            this.sourceUrl = if (bitField and 0x00000400 == 0) "" else sourceUrl ?: ""
            this.md5 = if (bitField and 0x00000800 == 0) "" else md5 ?: ""
            this.errorMessage = if (bitField and 0x00001000 == 0) "" else errorMessage ?: ""
            this.state = if (bitField and 0x00002000 == 0) DownloadState.EMPTY else state
            // Missing timestamps take the clock at build time, so two decodes of the same input
            // without createTime or lastUpdateTime give different values; the two calls read the
            // clock separately and may differ by a millisecond.
            this.createTime = if (bitField and 0x00004000 == 0) System.currentTimeMillis() else createTime
            this.updateTime = if (bitField and 0x00008000 == 0) System.currentTimeMillis() else updateTime
        }
    }

    /**
     * Reads all sixteen properties into locals first, then inside one structure writes, in index
     * order 0 to 15, each one that differs from its default or whose index the format wants
     * encoded anyway.
     */
    override fun serialize(encoder: Encoder, value: DownloadTask) {
        val serialDescriptor = this.descriptor
        val output = encoder.beginStructure(serialDescriptor)

        val progressPercent = value.progressPercent
        val url = value.url
        val name = value.name
        val totalSize = value.totalSize
        val downloadedSize = value.downloadedSize
        val speed = value.speed
        val retryCount = value.retryCount
        val description = value.description
        val filePath = value.filePath
        val fileName = value.fileName
        val sourceUrl = value.sourceUrl
        val md5 = value.md5
        val errorMessage = value.errorMessage
        val state = value.state
        val createTime = value.createTime
        val updateTime = value.updateTime

        // A value equal to its default is skipped unless shouldEncodeElementDefault says the
        // format wants defaults; for example a progressPercent of 0 is left out and 40 is written.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || progressPercent != 0) {
            output.encodeIntElement(serialDescriptor, 0, progressPercent)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || url != "") {
            output.encodeStringElement(serialDescriptor, 1, url)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || name != "") {
            output.encodeStringElement(serialDescriptor, 2, name)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 3) || totalSize != 0L) {
            output.encodeLongElement(serialDescriptor, 3, totalSize)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 4) || downloadedSize != 0L) {
            output.encodeLongElement(serialDescriptor, 4, downloadedSize)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 5) || speed != 0L) {
            output.encodeLongElement(serialDescriptor, 5, speed)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 6) || retryCount != 0) {
            output.encodeIntElement(serialDescriptor, 6, retryCount)
        }
        // A null description differs from "", so it is written as an explicit null; only the empty
        // string is skipped, and both read back as "".
        if (output.shouldEncodeElementDefault(serialDescriptor, 7) || description != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 7, StringSerializer, description)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 8) || filePath != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 8, StringSerializer, filePath)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 9) || fileName != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 9, StringSerializer, fileName)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 10) || sourceUrl != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 10, StringSerializer, sourceUrl)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 11) || md5 != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 11, StringSerializer, md5)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 12) || errorMessage != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 12, StringSerializer, errorMessage)
        }
        // EMPTY counts as the default, the same value deserialize gives an absent downloadStatus,
        // so an empty state survives a round trip by omission.
        if (output.shouldEncodeElementDefault(serialDescriptor, 13) || state != DownloadState.EMPTY) {
            output.encodeSerializableElement(serialDescriptor, 13, stateSerializer, state)
        }
        // The default check compares against the clock at this moment, so a stored time is skipped
        // only when it equals the current millisecond and any other stored time is written; a
        // skipped one reads back as the clock at decode time.
        if (output.shouldEncodeElementDefault(serialDescriptor, 14) || createTime != System.currentTimeMillis()) {
            output.encodeLongElement(serialDescriptor, 14, createTime)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 15) || updateTime != System.currentTimeMillis()) {
            output.encodeLongElement(serialDescriptor, 15, updateTime)
        }
        // Pairs with beginStructure above and must follow the last element.
        output.endStructure(serialDescriptor)
    }
}
