/*
 * Converts a search item, made of two strings and two timestamps, to and from
 * kotlinx.serialization formats by calling the encoder and decoder API directly. deserialize reads
 * elements in any order until DECODE_DONE and marks each index it sees in a bit mask. Afterwards
 * it gives a missing string the empty value and a missing time the current clock reading.
 * serialize writes each element when shouldEncodeElementDefault is true, and otherwise only after
 * comparing it with its default.
 */
package entity.store.serializers

import com.pelnetec.talnenia.entity.store.SearchItemEntity
import kotlinx.serialization.KSerializer as b_2
import kotlinx.serialization.UnknownFieldException as m
import kotlinx.serialization.descriptors.SerialDescriptor as g_2
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder as c_2
import kotlinx.serialization.encoding.Encoder as d_2
import kotlinx.serialization.internal.GeneratedSerializer as e0_2
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor

@Suppress("NAME_SHADOWING")
@OptIn(kotlinx.serialization.InternalSerializationApi::class)
object SearchItemEntitySerializer : e0_2<SearchItemEntity> {
    /**
     * The true flag marks each element optional, so the format accepts input that lacks any of
     * them. Each element's position in this list is its index, 0 to 3, as used below.
     */
    override val descriptor: g_2 =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.SearchItemEntity", this, 4).apply {
            addElement("searchId", true)
            addElement("keyWords", true)
            addElement("createTime", true)
            addElement("updateTime", true)
        }

    /**
     * The order must match the descriptor: two String serializers for searchId and keyWords, then
     * two Long serializers for the two times.
     */
    override fun childSerializers(): Array<b_2<*>> = arrayOf(String.serializer(), String.serializer(), Long.serializer(), Long.serializer())

    override fun deserialize(input: c_2): SearchItemEntity {
        val descriptor = descriptor
        val input = input.beginStructure(descriptor)
        var searchId = ""
        var keyWords = ""
        var createTime = 0L
        var updateTime = 0L
        var bitMask0 = 0
        var first = true
        while (first) {
            // decodeElementIndex returns DECODE_DONE when the structure ends. Any index outside 0
            // to 3 throws UnknownFieldException, which is imported as m.
            when (val i = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> first = false
                0 -> {
                    searchId = input.decodeStringElement(descriptor, 0)
                    bitMask0 = bitMask0 or 0x1
                }
                1 -> {
                    keyWords = input.decodeStringElement(descriptor, 1)
                    bitMask0 = bitMask0 or 0x2
                }
                2 -> {
                    createTime = input.decodeLongElement(descriptor, 2)
                    bitMask0 = bitMask0 or 0x4
                }
                3 -> {
                    updateTime = input.decodeLongElement(descriptor, 3)
                    bitMask0 = bitMask0 or 0x8
                }
                else -> throw m(i)
            }
        }
        input.endStructure(descriptor)
        val result = SearchItemEntity()
        result.searchId = if (bitMask0 and 0x1 == 0) "" else searchId
        result.keyWords = if (bitMask0 and 0x2 == 0) "" else keyWords
        // Each missing timestamp takes its own System.currentTimeMillis() reading at decode time.
        // As a result, createTime and updateTime can differ by a millisecond or more, and decoding
        // the same input twice can give different times. For example, input with only searchId
        // gets both times close to the moment of decoding.
        result.createTime = if (bitMask0 and 0x4 == 0) System.currentTimeMillis() else createTime
        result.updateTime = if (bitMask0 and 0x8 == 0) System.currentTimeMillis() else updateTime
        return result
    }

    override fun serialize(output: d_2, value: SearchItemEntity) {
        val descriptor = descriptor
        val output = output.beginStructure(descriptor)
        when {
            // shouldEncodeElementDefault lets the format, such as Json configured with
            // encodeDefaults, require every element. Otherwise an empty string is omitted, and it
            // decodes back to the empty default.
            output.shouldEncodeElementDefault(descriptor, 0) -> output.encodeStringElement(descriptor, 0, value.searchId)
            value.searchId != "" -> output.encodeStringElement(descriptor, 0, value.searchId)
        }
        when {
            output.shouldEncodeElementDefault(descriptor, 1) -> output.encodeStringElement(descriptor, 1, value.keyWords)
            value.keyWords != "" -> output.encodeStringElement(descriptor, 1, value.keyWords)
        }
        when {
            output.shouldEncodeElementDefault(descriptor, 2) -> output.encodeLongElement(descriptor, 2, value.createTime)
            value.createTime != System.currentTimeMillis() -> output.encodeLongElement(descriptor, 2, value.createTime)
        }
        when {
            output.shouldEncodeElementDefault(descriptor, 3) -> output.encodeLongElement(descriptor, 3, value.updateTime)
            value.updateTime != System.currentTimeMillis() -> output.encodeLongElement(descriptor, 3, value.updateTime)
        }
        output.endStructure(descriptor)
    }
}
