// The plugin's descriptor and primitive serializers are internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class)

package entity.store.serializers

import app.constants.FilterOperator
import app.constants.SortOrder
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.IntSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Reads and writes ProductFilterEntity as nine optional elements whose defaults are the entity's
 * initial values: page 1, pageSize 10, -1 for the three ids and productType, the empty string for
 * language, and the FilterOperator and SortOrder constants for priceType and orderField.
 */
object ProductFilterSerializer : GeneratedSerializer<ProductFilterEntity> {
    /**
     * Listed in element index order, matching the descriptor at the end of this object: Int for
     * page and pageSize, Long for categoryId and editorId, and so on through orderField.
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(
        IntSerializer,
        IntSerializer,
        LongSerializer,
        LongSerializer,
        StringSerializer,
        IntSerializer,
        LongSerializer,
        StringSerializer,
        StringSerializer,
    )

    /**
     * Each element is written only when the encoder asks for defaults or the value differs from
     * the default; a new entity with only page set to 2 writes just page.
     */
    override fun serialize(encoder: Encoder, value: ProductFilterEntity) {
        val page = value.page
        val pageSize = value.pageSize
        val categoryId = value.categoryId
        val editorId = value.editorId
        val priceType = value.priceType
        val productType = value.productType
        val publisherId = value.publisherId
        val language = value.language
        val orderField = value.orderField
        with(encoder.beginStructure(descriptor)) {
            // page compares against 1 and pageSize against 10, not against 0, so a page of 0 is
            // written while a page of 1 is left out.
            if (shouldEncodeElementDefault(descriptor, 0) || page != 1) {
                encodeIntElement(descriptor, 0, page)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || pageSize != 10) {
                encodeIntElement(descriptor, 1, pageSize)
            }
            // -1L is the default here, so a categoryId of 0 is written while -1 is left out;
            // editorId and publisherId follow the same rule.
            if (shouldEncodeElementDefault(descriptor, 2) || categoryId != -1L) {
                encodeLongElement(descriptor, 2, categoryId)
            }
            if (shouldEncodeElementDefault(descriptor, 3) || editorId != -1L) {
                encodeLongElement(descriptor, 3, editorId)
            }
            // priceType and orderField are compared with != on String, which is structural
            // equality, against the constant's value.
            if (shouldEncodeElementDefault(descriptor, 4) || priceType != FilterOperator.DEFAULT.value) {
                encodeStringElement(descriptor, 4, priceType)
            }
            if (shouldEncodeElementDefault(descriptor, 5) || productType != -1) {
                encodeIntElement(descriptor, 5, productType)
            }
            if (shouldEncodeElementDefault(descriptor, 6) || publisherId != -1L) {
                encodeLongElement(descriptor, 6, publisherId)
            }
            if (shouldEncodeElementDefault(descriptor, 7) || language != "") {
                encodeStringElement(descriptor, 7, language)
            }
            if (shouldEncodeElementDefault(descriptor, 8) || orderField != SortOrder.CreateTime_DESC.value) {
                encodeStringElement(descriptor, 8, orderField)
            }
            endStructure(descriptor)
        }
    }

    /**
     * Collects elements into locals, then builds the entity with defaults for every element whose
     * bit stayed unset.
     */
    override fun deserialize(decoder: Decoder): ProductFilterEntity {
        // One bit per index from 0x1 for page to 0x100 for orderField; input with page 3 and
        // language "en" leaves it at 0x1 or 0x80, that is 0x81.
        var bitMask0 = 0

        var page = 0

        var pageSize = 0

        var categoryId = 0L

        var editorId = 0L

        // The three String locals are lateinit and are read below only behind a bit test whose bit
        // is set in the same branch that assigns them.
        lateinit var priceType: String

        var productType = 0

        var publisherId = 0L

        lateinit var language: String

        lateinit var orderField: String

        with(decoder.beginStructure(descriptor)) {
            var shouldContinue = true
            while (shouldContinue) {
                // Elements may come in any order, and a repeated key overwrites the earlier value.
                // DECODE_DONE ends the structure, and any index above 8 throws.
                when (val elementIndex = decodeElementIndex(descriptor)) {
                    0 -> {
                        page = decodeIntElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0x1
                    }
                    1 -> {
                        pageSize = decodeIntElement(descriptor, 1)
                        bitMask0 = bitMask0 or 0x2
                    }
                    2 -> {
                        categoryId = decodeLongElement(descriptor, 2)
                        bitMask0 = bitMask0 or 0x4
                    }
                    3 -> {
                        editorId = decodeLongElement(descriptor, 3)
                        bitMask0 = bitMask0 or 0x8
                    }
                    4 -> {
                        priceType = decodeStringElement(descriptor, 4)
                        bitMask0 = bitMask0 or 0x10
                    }
                    5 -> {
                        productType = decodeIntElement(descriptor, 5)
                        bitMask0 = bitMask0 or 0x20
                    }
                    6 -> {
                        publisherId = decodeLongElement(descriptor, 6)
                        bitMask0 = bitMask0 or 0x40
                    }
                    7 -> {
                        language = decodeStringElement(descriptor, 7)
                        bitMask0 = bitMask0 or 0x80
                    }
                    8 -> {
                        orderField = decodeStringElement(descriptor, 8)
                        bitMask0 = bitMask0 or 0x100
                    }
                    CompositeDecoder.DECODE_DONE -> shouldContinue = false
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            endStructure(descriptor)
            // Continuing the 0x81 example, page becomes 3 and language "en", and the other seven
            // properties take their defaults, such as pageSize 10 and categoryId -1.
            return ProductFilterEntity().also {
                it.page =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x1 == 0) {
                        1
                    } else {
                        page
                    } as Int
                it.pageSize =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x2 == 0) {
                        10
                    } else {
                        pageSize
                    } as Int
                it.categoryId =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x4 == 0) {
                        -1L
                    } else {
                        categoryId
                    } as Long
                it.editorId =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x8 == 0) {
                        -1L
                    } else {
                        editorId
                    } as Long
                // A missing priceType takes FilterOperator.DEFAULT.value at decode time, the same
                // constant serialize compares against.
                it.priceType =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x10 == 0) {
                        FilterOperator.DEFAULT.value
                    } else {
                        priceType
                    } as String
                it.productType =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x20 == 0) {
                        -1
                    } else {
                        productType
                    } as Int
                it.publisherId =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x40 == 0) {
                        -1L
                    } else {
                        publisherId
                    } as Long
                it.language =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x80 == 0) {
                        ""
                    } else {
                        language
                    } as String
                it.orderField =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x100 == 0) {
                        // A missing orderField takes SortOrder.CreateTime_DESC.value, the constant
                        // serialize leaves out.
                        SortOrder.CreateTime_DESC.value
                    } else {
                        orderField
                    } as String
            }
        }
    }

    /**
     * Declared last but built when the object is first initialized; element names in this order
     * fix the indices 0 to 8 used above, and true marks each as optional.
     */
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ProductFilterEntity", this, 9).apply {
            addElement("page", true)
            addElement("pageSize", true)
            addElement("categoryId", true)
            addElement("editorId", true)
            addElement("priceType", true)
            addElement("productType", true)
            addElement("publisherId", true)
            addElement("language", true)
            addElement("orderField", true)
        }
}
