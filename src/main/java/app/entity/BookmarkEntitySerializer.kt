/*
 * Converts BookmarkEntity to and from any kotlinx.serialization format by hand, using twelve named
 * elements. deserialize accepts elements in any order, marks each one it reads in a bitmask, and
 * after the structure ends fills a fresh BookmarkEntity, giving a fixed default to each element
 * that was absent. serialize leaves out an element whose value equals that default unless the
 * format asks for defaults, so decoding its output gives back the same field values. The element
 * order in the descriptor, the childSerializers slots, the index cases and the mask bits all stand
 * for the same positions and must stay aligned.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import app.constants.DataStatus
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
import com.pelnetec.talnenia.entity.BookmarkEntity

@OptIn(InternalSerializationApi::class)
object BookmarkEntitySerializer : GeneratedSerializer<BookmarkEntity> {
    /**
     * Every element is registered as optional, so a decoder accepts input with any of the twelve
     * keys missing.
     */
    override val descriptor: SerialDescriptor = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.BookmarkEntity", this, 12).apply {
        addElement("dataId", true)
        addElement("resourceId", true)
        addElement("tocTitle", true)
        addElement("summary", true)
        addElement("filePosition", true)
        addElement("pagePath", true)
        addElement("pathName", true)
        addElement("firstWordOffset", true)
        addElement("createTime", true)
        addElement("lastUpdateTime", true)
        addElement("dataStatus", true)
        addElement("versionCode", true)
    }

    /**
     * Slot 10 is the DataStatus enum's serializer; dataId is the only nullable element.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf<KSerializer<*>>(String.serializer().nullable, String.serializer(), String.serializer(), String.serializer(), Int.serializer(), String.serializer(), String.serializer(), Int.serializer(), Long.serializer(), Long.serializer(), DataStatus.serializer(), Int.serializer())

    override fun deserialize(decoder: Decoder): BookmarkEntity {
        val input = decoder.beginStructure(descriptor)
        var reading = true
        // Bit n is set once element n has been read; for example, input holding only resourceId
        // and createTime leaves the mask at 2 or 256, which is 258.
        var seenMask = 0
        var decodedDataId: String? = null
        var decodedResourceId: String? = null
        var decodedTocTitle: String? = null
        var decodedSummary: String? = null
        var decodedPagePath: String? = null
        var decodedPathName: String? = null
        // These starting zeros are only holders; the defaults a missing element really gets are
        // chosen after the loop, by mask bit.
        var decodedFirstWordOffset = 0
        var decodedFilePosition: Int = 0
        var decodedCreateTime: Long = 0
        var decodedLastUpdateTime: Long = 0
        var decodedDataStatus: DataStatus? = null
        var decodedVersionCode: Int = 0
        while (reading) {
            val index = input.decodeElementIndex(descriptor)
            // DECODE_DONE ends the structure and an index above 11 throws UnknownFieldException; a repeated
            // key overwrites the earlier value.
            when (index) {
                CompositeDecoder.DECODE_DONE -> reading = false
                0 -> {
                    // The value decoded so far is passed as the previous value, so a repeated
                    // dataId key hands the earlier result to the decoder.
                    decodedDataId = input.decodeNullableSerializableElement(descriptor, 0, String.serializer(), decodedDataId)
                    seenMask = seenMask or 1
                }
                1 -> {
                    decodedResourceId = input.decodeStringElement(descriptor, 1)
                    seenMask = seenMask or 2
                }
                2 -> {
                    decodedTocTitle = input.decodeStringElement(descriptor, 2)
                    seenMask = seenMask or 4
                }
                3 -> {
                    decodedSummary = input.decodeStringElement(descriptor, 3)
                    seenMask = seenMask or 8
                }
                4 -> {
                    decodedFilePosition = input.decodeIntElement(descriptor, 4)
                    seenMask = seenMask or 16
                }
                5 -> {
                    decodedPagePath = input.decodeStringElement(descriptor, 5)
                    seenMask = seenMask or 32
                }
                6 -> {
                    decodedPathName = input.decodeStringElement(descriptor, 6)
                    seenMask = seenMask or 64
                }
                7 -> {
                    decodedFirstWordOffset = input.decodeIntElement(descriptor, 7)
                    seenMask = seenMask or 128
                }
                8 -> {
                    decodedCreateTime = input.decodeLongElement(descriptor, 8)
                    seenMask = seenMask or 256
                }
                9 -> {
                    decodedLastUpdateTime = input.decodeLongElement(descriptor, 9)
                    seenMask = seenMask or 512
                }
                10 -> {
                    // The cast narrows the generic result to DataStatus, so a null here fails at
                    // once instead of surviving to the build step.
                    decodedDataStatus = input.decodeSerializableElement(descriptor, 10, DataStatus.serializer(), decodedDataStatus) as DataStatus
                    seenMask = seenMask or 1024
                }
                11 -> {
                    decodedVersionCode = input.decodeIntElement(descriptor, 11)
                    seenMask = seenMask or 2048
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // The structure is closed before the entity is built, so the decoder has consumed the
        // whole object before any defaults are chosen.
        input.endStructure(descriptor)
        val bookmarkEntity = BookmarkEntity()
        // A missing dataId becomes "" rather than null, while an explicit null in the input stays
        // null because bit 1 is then set.
        val dataId: String? = if (seenMask and 1 == 0) "" else decodedDataId
        bookmarkEntity.dataId = dataId
        // The non-null assertion holds because bit 2 is only set in the same branch that assigns a
        // String to decodedResourceId.
        val resourceId: String = if (seenMask and 2 == 0) "" else decodedResourceId!!
        bookmarkEntity.resourceId = resourceId
        val tocTitle: String = if (seenMask and 4 == 0) "" else decodedTocTitle!!
        bookmarkEntity.tocTitle = tocTitle
        val summary: String = if (seenMask and 8 == 0) "" else decodedSummary!!
        bookmarkEntity.summary = summary
        val filePosition: Int = if (seenMask and 16 == 0) 0 else decodedFilePosition
        bookmarkEntity.filePosition = filePosition
        val pagePath: String = if (seenMask and 32 == 0) "" else decodedPagePath!!
        bookmarkEntity.pagePath = pagePath
        val pathName: String = if (seenMask and 64 == 0) "" else decodedPathName!!
        bookmarkEntity.pathName = pathName
        val firstWordOffset: Int = if (seenMask and 128 == 0) 0 else decodedFirstWordOffset
        bookmarkEntity.firstWordOffset = firstWordOffset
        val createTime: Long = if (seenMask and 256 == 0) 0L else decodedCreateTime
        bookmarkEntity.createTime = createTime
        val lastUpdateTime: Long = if (seenMask and 512 == 0) 0L else decodedLastUpdateTime
        bookmarkEntity.lastUpdateTime = lastUpdateTime
        // A missing status becomes DataStatus.NORMAL, which matches the value serialize leaves
        // out.
        val dataStatus: DataStatus = if (seenMask and 1024 == 0) DataStatus.NORMAL else decodedDataStatus!!
        bookmarkEntity.dataStatus = dataStatus
        // A missing versionCode becomes 1, not 0; input that carries versionCode 0 keeps 0,
        // because bit 2048 is then set.
        val versionCode: Int = if (seenMask and 2048 == 0) 1 else decodedVersionCode
        bookmarkEntity.versionCode = versionCode
        return bookmarkEntity
    }

    @Suppress("UNCHECKED_CAST")
    override fun serialize(encoder: Encoder, value: BookmarkEntity) {
        val versionCode = value.versionCode
        val lastUpdateTime = value.lastUpdateTime
        val pathName = value.pathName
        val output = encoder.beginStructure(descriptor)
        // Each element is written only if the format wants defaults or the value differs from its
        // decode default, so a dataId of "" is left out while null is written.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.dataId != "") {
            output.encodeNullableSerializableElement(descriptor, 0, String.serializer(), value.dataId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 1) || value.resourceId != "") {
            output.encodeStringElement(descriptor, 1, value.resourceId)
        }
        if (output.shouldEncodeElementDefault(descriptor, 2) || value.tocTitle != "") {
            output.encodeStringElement(descriptor, 2, value.tocTitle)
        }
        if (output.shouldEncodeElementDefault(descriptor, 3) || value.summary != "") {
            output.encodeStringElement(descriptor, 3, value.summary)
        }
        if (output.shouldEncodeElementDefault(descriptor, 4) || value.filePosition != 0) {
            output.encodeIntElement(descriptor, 4, value.filePosition)
        }
        if (output.shouldEncodeElementDefault(descriptor, 5) || value.pagePath != "") {
            output.encodeStringElement(descriptor, 5, value.pagePath)
        }
        if (output.shouldEncodeElementDefault(descriptor, 6) || pathName != "") {
            output.encodeStringElement(descriptor, 6, pathName)
        }
        if (output.shouldEncodeElementDefault(descriptor, 7) || value.firstWordOffset != 0) {
            output.encodeIntElement(descriptor, 7, value.firstWordOffset)
        }
        if (output.shouldEncodeElementDefault(descriptor, 8) || value.createTime != 0L) {
            output.encodeLongElement(descriptor, 8, value.createTime)
        }
        if (output.shouldEncodeElementDefault(descriptor, 9) || lastUpdateTime != 0L) {
            output.encodeLongElement(descriptor, 9, lastUpdateTime)
        }
        // A NORMAL status is skipped, like versionCode 1 below; a bookmark with versionCode 2
        // writes element 11, and one with versionCode 1 does not.
        if (output.shouldEncodeElementDefault(descriptor, 10) || value.dataStatus != DataStatus.NORMAL) {
            output.encodeSerializableElement(descriptor, 10, DataStatus.serializer(), value.dataStatus)
        }
        if (output.shouldEncodeElementDefault(descriptor, 11) || versionCode != 1) {
            output.encodeIntElement(descriptor, 11, versionCode)
        }
        output.endStructure(descriptor)
    }
}
