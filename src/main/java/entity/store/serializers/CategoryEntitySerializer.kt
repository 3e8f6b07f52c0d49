// The plugin's descriptor and primitive serializers are internal to kotlinx.serialization
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)

package entity.store.serializers

import com.pelnetec.talnenia.entity.store.CategoryEntity
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer
import kotlinx.serialization.json.JsonNames

/**
 * Reads and writes CategoryEntity as a two-element structure, id at index 0 and name at index 1;
 * each element is optional and is left out on encode while it still holds its default of 0 or the
 * empty string.
 */
object CategoryEntitySerializer : GeneratedSerializer<CategoryEntity> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.CategoryEntity", this, 2)
            .also {
                it.addElement("id", true)
                // pushAnnotation attaches to the element added just before it, so JSON input may
                // also name id as categoryId; the encoder still writes the key id.
                it.pushAnnotation(JsonNames("categoryId"))
                it.addElement("name", true)
                // Likewise name may be read from categoryName, while serialize always writes it
                // under name.
                it.pushAnnotation(JsonNames("categoryName"))
            }

    /**
     * Order follows the descriptor indices: Long for index 0 (id), String for index 1 (name).
     */
    override fun childSerializers(): Array<KSerializer<*>> = arrayOf(LongSerializer, StringSerializer)

    override fun serialize(encoder: Encoder, value: CategoryEntity) {
        val name = value.name
        val id = value.id
        with(encoder.beginStructure(descriptor)) {
            // Unless the encoder asks for defaults, an id of 0 is skipped; for example id 0 with
            // name "Books" writes only the name element.
            if (shouldEncodeElementDefault(descriptor, 0) || id != 0L) {
                encodeLongElement(descriptor, 0, id)
            }
            if (shouldEncodeElementDefault(descriptor, 1) || name != "") {
                encodeStringElement(descriptor, 1, name)
            }
            endStructure(descriptor)
        }
    }

    /**
     * Fields may arrive in any order, a repeated key overwrites the earlier value, and any index
     * other than 0, 1 or DECODE_DONE throws UnknownFieldException.
     */
    override fun deserialize(decoder: Decoder): CategoryEntity {
        // Bit 0x1 records that id was read and 0x2 that name was read, so an absent key falls back
        // to the same default the encoder omits.
        var bitMask0 = 0

        var name: String? = null

        var id = 0L

        with(decoder.beginStructure(descriptor)) {
            var shouldContinue = true
            while (shouldContinue) {
                when (val elementIndex = decodeElementIndex(descriptor)) {
                    0 -> {
                        id = decodeLongElement(descriptor, 0)
                        bitMask0 = bitMask0 or 0x1
                    }
                    1 -> {
                        name = decodeStringElement(descriptor, 1)
                        bitMask0 = bitMask0 or 0x2
                    }
                    CompositeDecoder.DECODE_DONE -> shouldContinue = false
                    else -> throw UnknownFieldException(elementIndex)
                }
            }
            // endStructure has to follow the loop and come before the return so the decoder
            // consumes the end of the structure.
            endStructure(descriptor)
            // For input holding only categoryName "Books", bitMask0 is 0x2, so id becomes 0L and
            // name becomes "Books"; the entity is built with its no-argument constructor and then
            // filled in.
            return CategoryEntity().also {
                it.id =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x1 == 0) {
                        0L
                    } else {
                        id
                    } as Long
                it.name =
                    @Suppress("IMPLICIT_CAST_TO_ANY")
                    if (bitMask0 and 0x2 == 0) {
                        ""
                    } else {
                        name
                    } as String
            }
        }
    }
}
