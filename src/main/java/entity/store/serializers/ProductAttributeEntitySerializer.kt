// UnknownFieldException and the primitive serializers are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package entity.store.serializers

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts a Category to and from a structure with the optional elements key and values. key is a
 * nullable string stored in name, and values is a nullable list of Language stored in children.
 */
@OptIn(InternalSerializationApi::class)
public object ProductAttributeEntitySerializer : GeneratedSerializer<Category> {
    override val descriptor: SerialDescriptor

    init {
        val serialDescr = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.ProductAttributeEntity", this, 2)
        serialDescr.addElement("key", isOptional = true)
        serialDescr.addElement("values", isOptional = true)
        this.descriptor = serialDescr
    }

    /**
     * The list serializer comes from Category.serializers at index 1, the same one deserialize and
     * serialize use for element 1. Both entries are made nullable, so an explicit null in the
     * input is accepted.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            StringSerializer.nullable,
            (Category.serializers[1].value as KSerializer<ArrayList<Language>>).nullable
        )
    }

    override fun deserialize(decoder: Decoder): Category {
        val input = decoder.beginStructure(descriptor)
        var key: String? = null
        // Starts as null, which is also the default children keeps when values is absent.
        var values: ArrayList<Language>? = null
        var flags = 1
        // Bit 1 marks key as read and bit 2 marks values as read.
        var dataFlags = 0
        while (flags == 1) {
            var index: Int
            when (input.decodeElementIndex(descriptor = descriptor).also { index = it }) {
                CompositeDecoder.DECODE_DONE -> {
                    flags = 0
                    continue
                }
                0 -> {
                    key = input.decodeNullableSerializableElement<String>(
                        descriptor = descriptor,
                        index = 0,
                        deserializer = StringSerializer,
                        previousValue = key)
                    dataFlags = dataFlags or 1
                }
                1 -> {
                    // When the values key repeats, the earlier list is passed as previousValue to
                    // the list deserializer.
                    values = input.decodeNullableSerializableElement<ArrayList<Language>>(
                        descriptor = descriptor,
                        index = 1,
                        deserializer = Category.serializers[1].value as DeserializationStrategy<ArrayList<Language>?>,
                        previousValue = values)
                    dataFlags = dataFlags or 2
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return Category().apply {
            // An absent key gives "", but a key read as null gives null. For example, input with
            // only values gives dataFlags 2, so name is "" and children is the decoded list.
            this.name = if (dataFlags and 1 == 0) "" else key
            this@apply.children = if (dataFlags and 2 == 0) null else values
        }
    }

    override fun serialize(encoder: Encoder, value: Category) {
        val serialDescriptor = descriptor
        val component1 = value.name
        val component2 = value.children
        val output = encoder.beginStructure(serialDescriptor)

        // A null name differs from "" and is written as an explicit null, while an empty name is
        // left out unless defaults are encoded.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || component1 != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 0, StringSerializer, component1)
        }
        // children is written only when it is non-null or when the format encodes defaults, which
        // matches the null default.
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || component2 != null) {
            output.encodeNullableSerializableElement(
                serialDescriptor, 1, Category.serializers[1].value as KSerializer<ArrayList<*>>, component2)
        }
        output.endStructure(serialDescriptor)
    }
}
