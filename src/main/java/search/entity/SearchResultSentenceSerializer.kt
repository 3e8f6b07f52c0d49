/*
 * Converts Passage to and from the structure named SearchResultSentence, which holds two strings
 * (content and contentWithTag) and three ints (startOffset, endOffset and sentenceIndex). The
 * descriptor's element order gives the indices that deserialize, serialize and childSerializers
 * share. Decoding records each element it reads in a bit mask and fills unread ones with empty
 * strings or zero. Encoding leaves out values equal to those defaults unless the encoder wants
 * defaults written.
 */
@file:OptIn(InternalSerializationApi::class)
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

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

object SearchResultSentenceSerializer : GeneratedSerializer<Passage> {

    /**
     * All five elements are optional, so any of them may be missing from input. Indices 0 to 4
     * follow the order of the addElement calls.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.search.SearchResultSentence", this, 5).apply {
            addElement("content", true)
            addElement("contentWithTag", true)
            addElement("startOffset", true)
            addElement("endOffset", true)
            addElement("sentenceIndex", true)
        }

    /**
     * Element serializers are listed in index order: two strings, then three ints.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(String.serializer(), String.serializer(), Int.serializer(), Int.serializer(), Int.serializer())

    override fun deserialize(decoder: Decoder): Passage {
        val dec = decoder.beginStructure(descriptor)
        // Bits 0x1 to 0x10 mark content, contentWithTag, startOffset, endOffset and sentenceIndex
        // as read. Example: input with only content and endOffset yields 0x1 or 0x8 = 0x9.
        var bitMask0 = 0
        var local0: String? = null
        var local1: String? = null
        var local2: Int = 0
        var local3: Int = 0
        var local4: Int = 0
        // Elements are read in whatever order the decoder returns them until DECODE_DONE. Any
        // index outside 0 to 4 raises UnknownFieldException, and a repeated element keeps its last
        // value.
        loop@ while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    local0 = dec.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    local1 = dec.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    local2 = dec.decodeIntElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    local3 = dec.decodeIntElement(descriptor, 3)
                    bitMask0 = bitMask0 or 0x8
                }
                4 -> {
                    local4 = dec.decodeIntElement(descriptor, 4)
                    bitMask0 = bitMask0 or 0x10
                }
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // With mask 0x9, the Passage gets content and endOffset from input, an empty
        // contentWithTag, and 0 for startOffset and sentenceIndex. The non-null assertions only
        // run when the bit shows the string was assigned.
        return Passage().apply {
            content = if (bitMask0 and 0x1 == 0)
                ""
                else local0!!

            contentWithTag = if (bitMask0 and 0x2 == 0)
                ""
                else local1!!

            startOffset = if (bitMask0 and 0x4 == 0)
                0
                else local2

            endOffset = if (bitMask0 and 0x8 == 0)
                0
                else local3

            sentenceIndex = if (bitMask0 and 0x10 == 0)
                0
                else local4
        }
    }

    override fun serialize(encoder: Encoder, value: Passage) {
        val enc = encoder.beginStructure(descriptor)
        val local0 = value.content
        val local1 = value.contentWithTag
        val local2 = value.startOffset
        val local3 = value.endOffset
        val local4 = value.sentenceIndex

        // An element is written when the encoder asks for defaults or the value differs from its
        // default. Otherwise an offset of 0 or an empty string is left out, and decoding restores
        // it as the same default.
        if (enc.shouldEncodeElementDefault(descriptor, 0) || local0 != "")
            enc.encodeStringElement(descriptor, 0, local0)

        if (enc.shouldEncodeElementDefault(descriptor, 1) || local1 != "")
            enc.encodeStringElement(descriptor, 1, local1)

        if (enc.shouldEncodeElementDefault(descriptor, 2) || local2 != 0)
            enc.encodeIntElement(descriptor, 2, local2)

        if (enc.shouldEncodeElementDefault(descriptor, 3) || local3 != 0)
            enc.encodeIntElement(descriptor, 3, local3)

        if (enc.shouldEncodeElementDefault(descriptor, 4) || local4 != 0)
            enc.encodeIntElement(descriptor, 4, local4)

        enc.endStructure(descriptor)
    }

}
