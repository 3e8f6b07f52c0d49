/*
 * Serializes AssociatedObject as a two-element structure, "id" and "type", both strings and both
 * optional. Decoding walks the element indices the format reports and records which fields arrived
 * in a bit mask. It then builds the object with the no-argument constructor and assigns each
 * field. Encoding writes a field only when it differs from the empty string or the format asks for
 * defaults. Indices 0 and 1 come from the descriptor's element order, so adding or reordering
 * elements needs matching changes in childSerializers, deserialize and serialize.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

import kotlinx.serialization.ExperimentalSerializationApi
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
import com.pelnetec.talnenia.entity.AssociatedObject

@OptIn(InternalSerializationApi::class, ExperimentalSerializationApi::class)
object AssociatedObjectSerializer : GeneratedSerializer<AssociatedObject> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.AssociatedObject", this, 2).apply {
            // The true flag marks the element optional, so input lacking it is accepted instead of
            // reported as a missing field.
            addElement("id", true)
            addElement("type", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): AssociatedObject {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        var id: String? = null
        var type: String? = null
        // Bit 1 records id and bit 2 records type; input holding only "type" leaves seen at 2, so
        // id falls back to "".
        var seen = 0
        loop@ while (true) {
            // DECODE_DONE marks the end of the structure. Any other unknown index throws.
            when (val index = composite.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    id = composite.decodeStringElement(desc, 0)
                    seen = seen or 1
                }
                1 -> {
                    type = composite.decodeStringElement(desc, 1)
                    seen = seen or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(desc)
        val result = AssociatedObject()
        // 未出现的字段取默认值 ""
        result.id = if ((seen and 1) == 0) "" else id!!
        result.type = if ((seen and 2) == 0) "" else type!!
        return result
    }

    override fun serialize(encoder: Encoder, value: AssociatedObject) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        val id = value.id
        val type = value.type
        // Empty strings are skipped unless defaults are encoded, which pairs with deserialize
        // restoring "" for absent fields, so a round trip keeps the value.
        if (composite.shouldEncodeElementDefault(desc, 0) || id != "") {
            composite.encodeStringElement(desc, 0, id)
        }
        if (composite.shouldEncodeElementDefault(desc, 1) || type != "") {
            composite.encodeStringElement(desc, 1, type)
        }
        composite.endStructure(desc)
    }
}
