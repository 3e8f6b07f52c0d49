/*
 * Converts Chapter to and from the structure named SearchResultChapter, which has six optional
 * elements: fileName, fileId, fileUuid, resourceId, chapterIndex and sentences. The descriptor
 * fixes each element's index, and deserialize, serialize and childSerializers all rely on that
 * same index order. Decoding collects elements in any order into locals and marks each one it
 * reads in a bit mask. It then builds a Chapter and fills every unread element with its default.
 * Encoding writes an element only when it differs from that default or when the encoder asks for
 * defaults.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package search.entity

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

object SearchResultChapterSerializer : GeneratedSerializer<Chapter> {

    /**
     * Each of the six elements is added with the optional flag set, so input may omit any of them.
     * The order of the addElement calls sets indices 0 to 5, which every when branch and encode
     * call below uses, so reordering them breaks both directions.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.search.SearchResultChapter", this, 6).apply {
            addElement("fileName", true)
            addElement("fileId", true)
            addElement("fileUuid", true)
            addElement("resourceId", true)
            addElement("chapterIndex", true)
            addElement("sentences", true)
        }

    /**
     * The serializers are returned in descriptor index order. Slot 5 takes the list serializer
     * from Chapter.lazySerializers, the same one that deserialize and serialize use.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), Long.serializer(), String.serializer(), String.serializer(), Int.serializer(), Chapter.lazySerializers[5].value)

    override fun deserialize(decoder: Decoder): Chapter {
        val dec = decoder.beginStructure(descriptor)
        // Bit n is set once element n is read, from 0x1 for fileName through 0x20 for sentences.
        // Example: input holding only fileId and chapterIndex leaves bitMask0 at 0x2 or 0x10 =
        // 0x12.
        var bitMask0 = 0
        val lazySers0 = Chapter.lazySerializers
        // Reference locals start as null and primitive ones start at zero. A null reference is
        // only dereferenced below when its mask bit proves it was assigned.
        var local0: String? = null
        var local1: Long = 0
        var local2: String? = null
        var local3: String? = null
        var local4: Int = 0
        var local5: List<Passage>? = null
        // The loop runs until the decoder reports DECODE_DONE. A repeated scalar element
        // overwrites its local, so the last occurrence wins.
        loop@ while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    local0 = dec.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    local1 = dec.decodeLongElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    local2 = dec.decodeStringElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    local3 = dec.decodeStringElement(descriptor, 3)
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    local4 = dec.decodeIntElement(descriptor, 4)
                    bitMask0 = bitMask0 or 0x10
                }
                5 -> {
                    // The earlier decoded list is passed as the previous value, so a format that
                    // merges repeated collection elements can extend it instead of replacing it.
                    local5 = dec.decodeSerializableElement(descriptor, 5, lazySers0[5].value, local5) as List<Passage>?
                    bitMask0 = bitMask0 or 0x20
                }
                else -> throw UnknownFieldException(index)
            }
        }
        // This closes the structure opened by beginStructure before the object is built.
        dec.endStructure(descriptor)
        // Unread elements get defaults: empty strings, 0L, 0 and an empty list. Example: with mask
        // 0x12, fileId and chapterIndex come from input, while fileName, fileUuid, resourceId and
        // sentences are empty.
        return Chapter().apply {
            fileName = if (bitMask0 and 0x1 == 0)
              ""
              else local0!!

            fileId = if (bitMask0 and 0x2 == 0)
                0L
                else local1

            fileUuid = if (bitMask0 and 0x4 == 0)
                ""
                else local2!!

            resourceId = if (bitMask0 and 0x8 == 0)
                ""
                else local3!!

            chapterIndex = if (bitMask0 and 0x10 == 0)
                0
                else local4

            sentences = if (bitMask0 and 0x20 == 0)
            emptyList()
            else local5!!
        }
    }

    override fun serialize(encoder: Encoder, value: Chapter) {
        val enc = encoder.beginStructure(descriptor)
        val lazySers0 = Chapter.lazySerializers
        val local0 = value.fileName
        val local1 = value.fileId
        val local2 = value.fileUuid
        val local3 = value.resourceId
        val local4 = value.chapterIndex
        val local5 = value.sentences

        // Each element is skipped when it equals its default, unless shouldEncodeElementDefault
        // asks for defaults. Decoding the output then restores the skipped values through the mask
        // defaults above.
        if (enc.shouldEncodeElementDefault(descriptor, 0) || local0 != "")
            enc.encodeStringElement(descriptor, 0, value.fileName)

        if (enc.shouldEncodeElementDefault(descriptor, 1) || local1 != 0.toLong())
            enc.encodeLongElement(descriptor, 1, local1)

        if (enc.shouldEncodeElementDefault(descriptor, 2) || local2 != "")
            enc.encodeStringElement(descriptor, 2, local2)

        if (enc.shouldEncodeElementDefault(descriptor, 3) || local3 != "")
            enc.encodeStringElement(descriptor, 3, local3)

        if (enc.shouldEncodeElementDefault(descriptor, 4) || local4 != 0)
            enc.encodeIntElement(descriptor, 4, local4)

        // List equality compares content, so any empty sentences list counts as the default and is
        // left out.
        if (enc.shouldEncodeElementDefault(descriptor, 5) || local5 != emptyList<Passage>())
            enc.encodeSerializableElement(descriptor, 5, lazySers0[5].value as KSerializer<List<Passage>>, value.sentences)

        enc.endStructure(descriptor)
    }

}
