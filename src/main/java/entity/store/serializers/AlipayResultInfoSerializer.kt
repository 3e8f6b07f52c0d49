// The primitive serializers and UnknownFieldException are internal to kotlinx.serialization.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package entity.store.serializers

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.LongSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

/**
 * Converts a Subject to and from a structure with the optional elements result, ret_code and
 * ret_msg, stored in contributor, id and label in that order.
 */
@OptIn(InternalSerializationApi::class)
public object AlipayResultInfoSerializer : GeneratedSerializer<Subject> {
    /**
     * Assigned once in init, and the element indices 0 to 2 used by deserialize and serialize
     * refer to it.
     */
    override val descriptor: SerialDescriptor

    init {
        // The descriptor receives this object and declares three elements, so the count must match
        // the addElement calls that follow.
        val serialDescr = PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.store.AlipayResultInfo", this, 3)
        serialDescr.addElement("result", isOptional = true)
        serialDescr.addElement("ret_code", isOptional = true)
        // Every element is optional, so input may leave any of them out and deserialize supplies a
        // default.
        serialDescr.addElement("ret_msg", isOptional = true)
        this.descriptor = serialDescr
    }

    /**
     * The order must match the element indices: result, ret_code, ret_msg.
     */
    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(
            AlipayInfoSerializer.nullable,
            LongSerializer,
            StringSerializer.nullable
        )
    }

    override fun deserialize(decoder: Decoder): Subject {
        val input = decoder.beginStructure(descriptor)
        var result: Contributor? = null
        var returnCode: Long = 0
        var resultMessage: String? = null
        // flags keeps the loop running until the decoder reports no more elements, and dataFlags
        // gets bit 1, 2 or 4 once element 0, 1 or 2 has been read.
        var flags = 1
        var dataFlags = 0
        while (flags == 1) {
            var index: Int
            // -1 means decoding is done, and an index outside 0 to 2 throws UnknownFieldException.
            when (input.decodeElementIndex(descriptor = descriptor).also { index = it }) {
                -1 -> {
                    flags = 0
                    continue
                }
                0 -> {
                    // If result appears twice, the earlier value is passed as previousValue and
                    // the later read replaces it.
                    result = input.decodeNullableSerializableElement<Contributor>(
                        descriptor = descriptor,
                        index = 0,
                        deserializer = AlipayInfoSerializer,
                        previousValue = result)
                    dataFlags = dataFlags or 1
                }
                1 -> {
                    returnCode = input.decodeLongElement(descriptor = descriptor, index = 1)
                    dataFlags = dataFlags or 2
                }
                2 -> {
                    resultMessage = input.decodeNullableSerializableElement<String>(
                        descriptor = descriptor,
                        index = 2,
                        deserializer = StringSerializer,
                        previousValue = resultMessage)
                    dataFlags = dataFlags or 4
                }
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return Subject().apply {
            // An absent element falls back to its default, but one read as null stays null. For
            // example, input with only ret_code gives dataFlags 2, so contributor becomes
            // Contributor(), id gets the decoded value and label becomes "".
            this.contributor = if (dataFlags and 1 == 0) Contributor() else result
            this@apply.id = if (dataFlags and 2 == 0) 0 else returnCode
            this@apply.label = if (dataFlags and 4 == 0) "" else resultMessage
        }
    }

    /**
     * Writes an element only when the format asks for defaults or the value differs from the
     * default that deserialize would supply, so an omitted element decodes back to the same value.
     */
    override fun serialize(encoder: Encoder, value: Subject) {
        val serialDescriptor = descriptor
        val component1 = value.label
        val component2 = value.id
        val component3 = value.contributor
        val output = encoder.beginStructure(serialDescriptor)

        // contributor is compared by != with a newly built Contributor(), the same default
        // deserialize uses when result is absent.
        if (output.shouldEncodeElementDefault(serialDescriptor, 0) || component3 != Contributor()) {
            output.encodeNullableSerializableElement(serialDescriptor, 0, AlipayInfoSerializer, component3)
        }
        if (output.shouldEncodeElementDefault(serialDescriptor, 1) || component2 != 0L) {
            output.encodeLongElement(serialDescriptor, 1, component2)
        }
        // A null label differs from "", so it is written as an explicit null.
        if (output.shouldEncodeElementDefault(serialDescriptor, 2) || component1 != "") {
            output.encodeNullableSerializableElement(serialDescriptor, 2, StringSerializer, component1)
        }
        output.endStructure(serialDescriptor)
    }
}
