/*
 * Reads and writes QrLoginConfirmData, which has a single optional string, confirmResult.
 * deserialize loops over element indices until done and passes the decoded value, or an empty
 * string when the key is absent, to the constructor. serialize writes the field only when it is
 * non-empty or the format asks for defaults.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")
@file:OptIn(kotlinx.serialization.InternalSerializationApi::class)

package app.entity

import kotlinx.serialization.KSerializer
import kotlinx.serialization.UnknownFieldException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.internal.PluginGeneratedSerialDescriptor
import kotlinx.serialization.internal.StringSerializer

internal object QrLoginConfirmDataSerializer : GeneratedSerializer<QrLoginConfirmData> {
    override val descriptor: SerialDescriptor =
        PluginGeneratedSerialDescriptor("com.pelnetec.talnenia.entity.QrLoginConfirmData", this, 1).apply {
            // The true flag marks confirmResult optional, so input without it decodes rather than
            // failing.
            addElement("confirmResult", true)
        }

    override fun childSerializers(): Array<KSerializer<*>> =
        arrayOf(
            StringSerializer,
        )

    override fun deserialize(decoder: Decoder): QrLoginConfirmData {
        val input = decoder.beginStructure(descriptor)
        // No bit mask is needed, because this starting value is also the default used when the key
        // is absent.
        var confirmResult = ""
        var keepReading = true
        while (keepReading) {
            when (val index = input.decodeElementIndex(descriptor)) {
                CompositeDecoder.DECODE_DONE -> keepReading = false
                0 -> confirmResult = input.decodeStringElement(descriptor, 0)
                else -> throw UnknownFieldException(index)
            }
        }
        input.endStructure(descriptor)
        return QrLoginConfirmData(confirmResult)
    }

    override fun serialize(encoder: Encoder, value: QrLoginConfirmData) {
        val output = encoder.beginStructure(descriptor)
        // An empty confirmResult is omitted unless defaults are forced, and it decodes back to the
        // same empty string.
        if (output.shouldEncodeElementDefault(descriptor, 0) || value.confirmResult != "") {
            output.encodeStringElement(descriptor, 0, value.confirmResult)
        }
        output.endStructure(descriptor)
    }
}
