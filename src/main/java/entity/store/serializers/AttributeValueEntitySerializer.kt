// UnknownFieldException and the primitive serializers are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package entity.store.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts a Language to and from a structure with the optional string elements deepLink and name,
 * which are stored in code and name.
 */
@OptIn(InternalSerializationApi::class)
public object AttributeValueEntitySerializer : GeneratedSerializer<Language> {
    override val descriptor: SerialDescriptor

    init {
        // The element count of 2 must match the addElement calls below, and the indices they get
        // are used in deserialize and serialize.
        val serialDescr = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.AttributeValueEntity", this, 2)
        serialDescr.addElement("deepLink", isOptional = true)
        serialDescr.addElement("name", isOptional = true)
        this.descriptor = serialDescr
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        // Both elements are non-null strings, listed in element order.
        return arrayOf(StringSerializer, StringSerializer)
    }

    override fun deserialize(decoder: Decoder): Language {
        val input = decoder.beginStructure(descriptor)
        var deepLink: String = ""
        var name: String = ""
        var flags = 1
        // Bit 1 marks that deepLink was read and bit 2 that name was read, while flags ends the
        // loop at DECODE_DONE.
        var dataFlags = 0
        while (flags == 1) {
            var index: Int
            // Any index other than 0, 1 or DECODE_DONE throws UnknownFieldException.
            when (input.decodeElementIndex(descriptor = descriptor).also { index = it }) {
                CompositeDecoder.DECODE_DONE -> {
                    flags = 0
                    continue
                }
                0 -> {
                    deepLink = input.decodeStringElement(descriptor = descriptor, index = 0)
                    dataFlags = dataFlags or 1
                }
                1 -> {
                    // A repeated key overwrites the earlier value.
                    name = input.decodeStringElement(descriptor = descriptor, index = 1)
                    dataFlags = dataFlags or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return Language().apply {
            // Missing elements become "". For example, input holding only name gives dataFlags 2,
            // so code is "" and name is the decoded text.
            this.code = if (dataFlags and 1 == 0) "" else deepLink
            this@apply.name = if (dataFlags and 2 == 0) "" else name
        }
    }

    override fun serialize(encoder: Encoder, value: Language) {
        val serialDescriptor = descriptor
        val component1 = value.code
        val component2 = value.name
        val output = encoder.beginStructure(serialDescriptor)

        // An empty string is skipped unless the format encodes defaults, and deserialize restores
        // the same "" default.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || component1 != "") {
            output.encodeStringElement(serialDescriptor, 0, component1)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || component2 != "") {
            output.encodeStringElement(serialDescriptor, 1, component2)
        }
        output.endStructure(serialDescriptor)
    }
}
