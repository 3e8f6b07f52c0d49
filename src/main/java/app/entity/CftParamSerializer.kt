/*
 * Serializes CftParam as two required string elements with the short serial names "p" and "v".
 * Decoding collects both in any order, marking each in a bit mask. After the structure ends, it
 * throws a missing-field error unless both arrived. Encoding always writes both in index order.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.entity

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
import kotlinx.serialization.internal.throwMissingFieldException

@OptIn(InternalSerializationApi::class)
object CftParamSerializer : GeneratedSerializer<CftParam> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.CftParam", this, 2).apply {
            // The false flag makes both elements required; the serial names differ from the
            // property names param and opaqueVerifier, so input must use "p" and "v".
            addElement("p", false)
            addElement("v", false)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(String.serializer(), String.serializer())

    override fun deserialize(decoder: Decoder): CftParam {
        val desc = descriptor
        val composite = decoder.beginStructure(desc)
        var param: String? = null
        var opaqueVerifier: String? = null
        var seen = 0
        loop@ while (true) {
            when (val index = composite.decodeElementIndex(desc)) {
                CompositeDecoder.DECODE_DONE -> break@loop
                0 -> {
                    param = composite.decodeStringElement(desc, 0)
                    seen = seen or 1
                }
                1 -> {
                    opaqueVerifier = composite.decodeStringElement(desc, 1)
                    seen = seen or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        composite.endStructure(desc)
        // 两个字段均为必填
        if ((seen and 3) != 3) throwMissingFieldException(seen, 3, desc)
        // The non-null assertions cannot fail because the check above throws unless both bits are
        // set; input with only "p" gives seen = 1, and 1 and 3 is 1, so the error names "v".
        return CftParam(param!!, opaqueVerifier!!)
    }

    override fun serialize(encoder: Encoder, value: CftParam) {
        val desc = descriptor
        val composite = encoder.beginStructure(desc)
        // Both fields are written unconditionally, since neither has a default to skip.
        composite.encodeStringElement(desc, 0, value.param)
        composite.encodeStringElement(desc, 1, value.opaqueVerifier)
        composite.endStructure(desc)
    }
}
