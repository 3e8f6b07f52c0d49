/*
 * Reads and writes a Pagination as four optional elements: page, page size, total and an item
 * list. Decoding records seen elements in bitMask0 and fills a new Pagination, defaulting page and
 * pageSize to 1, total to 0 and items to null. Encoding omits any element equal to those defaults
 * unless the format asks for defaults, so the two directions agree.
 */
package entity.store.serializers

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

@OptIn(InternalSerializationApi::class)
object ProductPageListSerializer : GeneratedSerializer<Pagination> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ProductPageListEntity", this, 4).apply {
            addElement("currentPage", isOptional = true)
            addElement("totalPage", isOptional = true)
            addElement("total", isOptional = true)
            addElement("products", isOptional = true)
        }

    /**
     * Index 3 reuses the serializer at the same position in Pagination.serializers, made nullable.
     */
    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(Int.serializer(), Int.serializer(), Int.serializer(), Pagination.serializers[3].value.nullable)

    override fun deserialize(decoder: Decoder): Pagination {
        val _p = Pagination.serializers
        val input = decoder.beginStructure(descriptor)
        var bitMask0 = 0
        // The locals start at the same values the result uses for absent elements: 1, 1 and 0.
        var page = 1
        var pageSize = 1
        var total = 0
        var items: ArrayList<Any?>? = null
        // The loop breaks only on DECODE_DONE, and any index outside 0 to 3 throws
        // UnknownFieldException.
        loop@ while (true) {
            when (val i = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    page = input.decodeIntElement(descriptor, 0)
                    bitMask0 = bitMask0 or 1
                }

                1 -> {
                    pageSize = input.decodeIntElement(descriptor, 1)
                    bitMask0 = bitMask0 or 2
                }

                2 -> {
                    total = input.decodeIntElement(descriptor, 2)
                    bitMask0 = bitMask0 or 4
                }

                3 -> {
                    items = input.decodeNullableSerializableElement(
                        descriptor,
                        3,
                        _p[3].value as KSerializer<ArrayList<Any?>>,
                        items
                    )
                    bitMask0 = bitMask0 or 8
                }

                else -> throw UnknownFieldException(i)
            }
        }
        input.endStructure(descriptor)
        // All four fields are set from the mask after construction, so each one reflects either a
        // decoded value or its default.
        return Pagination(0).also { val s = it
            if ((bitMask0 and 0x1) == 0) s.page =  1 else s.page = page
            if ((bitMask0 and 0x2) == 0) s.pageSize =  1 else s.pageSize = pageSize
            if ((bitMask0 and 0x4) == 0) s.total =  0 else s.total = total
            if ((bitMask0 and 0x8) == 0) s.items =  null else s.items = items
        }
    }

    /**
     * For example, page 1, pageSize 20, total 0 and no items writes only pageSize when defaults
     * are not requested, and decoding that gives back page 1, total 0 and items null.
     */
    override fun serialize(encoder: Encoder, value: Pagination) {
        val s= value.total
        val r= value.page
        val t= value.pageSize
        val _p= Pagination.serializers
        encoder.beginStructure(descriptor).also { val output= it
            if (output.shouldEncodeElementDefault(descriptor, 0) || r!=1) output.encodeIntElement(descriptor, 0, r)
            if (output.shouldEncodeElementDefault(descriptor, 1) || t!=1) output.encodeIntElement(descriptor, 1, t)
            if (output.shouldEncodeElementDefault(descriptor, 2) || s!=0) output.encodeIntElement(descriptor, 2, s)
            // items is written only when non-null, matching its null default.
            if (output.shouldEncodeElementDefault(descriptor, 3) || value.items!=null) output.encodeNullableSerializableElement(descriptor, 3, _p[3].value, value.items)
        }.endStructure(descriptor)
    }

}
