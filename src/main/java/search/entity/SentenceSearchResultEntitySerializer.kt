/*
 * Decodes elements in any order into locals and flags each one it reads in a bit mask. It then
 * builds a MovieInfo in which every unread count becomes 0 and an unread dataContents becomes an
 * empty list. Encoding mirrors this by writing a count or the list only when it differs from that
 * default or the encoder asks for defaults. The list serializer comes from index 3 of
 * MovieInfo.lazySerializers and is shared by childSerializers, deserialize and serialize.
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

/**
 * Serializer for MovieInfo under the serial name SentenceSearchResultEntity: three paging counts
 * followed by a list of Chapter.
 */
object SentenceSearchResultEntitySerializer : GeneratedSerializer<MovieInfo> {

    /**
     * All four elements are optional, so input may omit any of them. The addElement order fixes
     * indices 0 to 3, which the when branches and encode calls depend on.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.search.SentenceSearchResultEntity", this, 4).apply {
            addElement("currentPage", true)
            addElement("totalPage", true)
            addElement("total", true)
            addElement("dataContents", true)
        }

    /**
     * Three int serializers come first, then the list serializer from MovieInfo.lazySerializers at
     * index 3.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(Int.serializer(), Int.serializer(), Int.serializer(), MovieInfo.lazySerializers.get(3).value)

    override fun deserialize(decoder: Decoder): MovieInfo {
        val dec = decoder.beginStructure(descriptor)
        // The bits are 0x1 for currentPage, 0x2 for totalPage, 0x4 for total and 0x8 for
        // dataContents. Example: input with only total and dataContents gives 0x4 or 0x8 = 0xC.
        var bitMask0 = 0
        val lazySers0 = MovieInfo.lazySerializers
        var local0: Int = 0
        var local1: Int = 0
        var local2: Int = 0
        var local3: List<Chapter>? = null
        loop@ while (true) {
            when (val index = dec.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    local0 = dec.decodeIntElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    local1 = dec.decodeIntElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    local2 = dec.decodeIntElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    // The earlier list is handed back as the previous value, so a format that
                    // merges a repeated collection element can add to it.
                    local3 = dec.decodeSerializableElement(descriptor, 3, lazySers0.get(3).value, local3) as List<Chapter>?
                    bitMask0 = bitMask0 or 0x8
                }
                else -> throw UnknownFieldException(index)
            }
        }
        dec.endStructure(descriptor)
        // With mask 0xC, currentPage and totalPage default to 0, while total and dataContents come
        // from input. local3 is asserted non-null only when bit 0x8 shows it was read.
        return MovieInfo().apply {
            currentPage = if (bitMask0 and 0x1 == 0)
                0
                else local0

            totalPage = if (bitMask0 and 0x2 == 0)
                0
                else local1

            total = if (bitMask0 and 0x4 == 0)
                0
                else local2

            dataContents = if (bitMask0 and 0x8 == 0)
                emptyList()
                else local3!!
        }
    }

    override fun serialize(encoder: Encoder, value: MovieInfo) {
        val enc      = encoder.beginStructure(descriptor)
        val local0   = value.currentPage
        val local1   = value.totalPage
        val local2   = value.total
        val local3   = value.dataContents
        val lazySers = MovieInfo.lazySerializers

        // Counts of 0 are omitted unless the encoder asks for defaults, and decoding restores them
        // as 0.
        if (enc.shouldEncodeElementDefault(descriptor, 0)
            || local0 != 0)
            enc.encodeIntElement(descriptor, 0, local0)

        if (enc.shouldEncodeElementDefault(descriptor, 1)
            || local1 != 0)
            enc.encodeIntElement(descriptor, 1, local1)

        if (enc.shouldEncodeElementDefault(descriptor, 2)
            || local2 != 0)
            enc.encodeIntElement(descriptor, 2, local2)

        // The list is compared by content, so any empty list is treated as the default and left
        // out.
        if (enc.shouldEncodeElementDefault(descriptor, 3)
            || local3 != emptyList<Chapter>())
            enc.encodeSerializableElement(descriptor, 3, lazySers.get(3).value as KSerializer<List<Chapter>>, value.dataContents)

        enc.endStructure(descriptor)
    }

}
